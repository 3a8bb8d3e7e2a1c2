/*
 * Keeps the query bookmarks as an in-memory list, loaded once from a JSON file in the constructor
 * and rewritten in full by save(). add and remove save at once. A caller that changes a bookmark
 * in place must call save itself, as the manager dialog does after a rename.
 */
package t3.utils.querybar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;

/**
 * The query bookmarks, kept in bookmarks.json in the settings folder ~/.t3dataman.
 */
public class BookmarkStore
{
    private final Path file;
    private final List<Bookmark> bookmarks = new ArrayList<>();

    public BookmarkStore()
    {
        this(Paths.get(System.getProperty("user.home"), ".t3dataman", "bookmarks.json"));
    }

    public BookmarkStore(Path a_file)
    {
        file = a_file;
        try
        {
            if (Files.exists(file))
            {
                // A missing file leaves the list empty. Unreadable or malformed content is logged
                // below, and since addAll runs only after a full parse, the list stays empty then
                // too.
                bookmarks.addAll(Arrays.asList(new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Bookmark[].class)));
            }
        }
        catch (IOException | RuntimeException ex)
        {
            Logger.error(ex, "Cannot read the bookmarks");
        }
    }

    public List<Bookmark> getBookmarks()
    {
        // Returns the live list, not a copy: callers index into it, and their changes reach the
        // file only on the next save.
        return bookmarks;
    }

    public boolean contains(Bookmark a_bookmark)
    {
        return bookmarks.contains(a_bookmark);
    }

    /**
     * @return The stored bookmark with the same query, or null.
     */
    public Bookmark find(Bookmark a_bookmark)
    {
        int index = bookmarks.indexOf(a_bookmark);
        // Matching uses Bookmark.equals, and the first equal stored element is returned.
        return index < 0 ? null : bookmarks.get(index);
    }

    public void add(Bookmark a_bookmark)
    {
        bookmarks.add(a_bookmark);
        save();
    }

    public void remove(Bookmark a_bookmark)
    {
        bookmarks.remove(a_bookmark);
        save();
    }

    public void save()
    {
        try
        {
            // Creates the settings folder on the first save. A failed write is only logged, so the
            // file can lag behind the list.
            Files.createDirectories(file.getParent());
            Files.write(file, new Gson().toJson(bookmarks).getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException ex)
        {
            Logger.error(ex, "Cannot write the bookmarks");
        }
    }
}
