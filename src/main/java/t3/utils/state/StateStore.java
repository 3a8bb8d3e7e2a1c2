/*
 * Holds all saved state as one JSON map in state.json under the user's home folder; the map is
 * read on first use, and write stores it back whole. States sit under "states" with random ids,
 * and open tabs sit under "tabs" as value maps tagged with their type and kind. save and load
 * change only the copy in memory. saveTabs writes the file, while loadTabs drops the memory copy
 * and reads the file again.
 */
package t3.utils.state;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Keeps saved states under ids and the list of open tabs across runs, in state.json in the
 * settings folder ~/.t3dataman.
 */
public final class StateStore
{
    public static final StateStore INSTANCE = new StateStore();

    /**
     * Null values are kept as keys in the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    /**
     * Null until first read; loadTabs sets it back to null to force a fresh read.
     */
    private Map<String, Object> data;

    private StateStore()
    {
    }

    Path getFile()
    {
        return Paths.get(System.getProperty("user.home"), ".t3dataman", "state.json");
    }

    private synchronized Map<String, Object> data()
    {
        if (data == null)
        {
            // Set before reading, so a missing, empty or unreadable file leaves an empty map,
            // which is not read again until loadTabs.
            data = new LinkedHashMap<>();
            try
            {
                if (Files.exists(getFile()))
                {
                    // Gson reads untyped JSON numbers as doubles, so a saved 3 comes back as 3.0.
                    Map<String, Object> read = GSON.fromJson(new String(Files.readAllBytes(getFile()), StandardCharsets.UTF_8),
                                                             new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
                    if (read != null)
                    {
                        data = read;
                    }
                }
            }
            catch (IOException | RuntimeException ex)
            {
                Logger.error(ex, "Cannot read the saved state");
            }
        }
        return data;
    }

    /**
     * Keeps a state; @return its id.
     */
    public synchronized String save(State a_state)
    {
        String id = UUID.randomUUID().toString();
        // The state's own map is stored, so later set calls on that State change what gets
        // written.
        states().put(id, a_state.getValues());
        return id;
    }

    public synchronized State load(String a_id)
    {
        // A null or unknown id gives null; the returned State wraps the stored map itself.
        Map values = a_id == null ? null : (Map) states().get(a_id);
        return values == null ? null : new State(values);
    }

    private Map<String, Object> states()
    {
        return (Map<String, Object>) data().computeIfAbsent("states", k -> new LinkedHashMap<>());
    }

    /**
     * Replaces the saved tabs with the given states and writes the file.
     */
    public synchronized void saveTabs(List<TabDescriptor> a_tabs)
    {
        List<Map> tabs = new ArrayList<>();
        for (TabDescriptor tab : a_tabs)
        {
            // The tags go into the descriptor's own values, and StateRestorer.toDescriptor picks
            // the factory by "type" when tabs are loaded.
            tab.set("type", tab.getType());
            tab.set("kind", tab.getKind());
            tabs.add(tab.getValues());
        }
        data().put("tabs", tabs);
        write();
    }

    /**
     * Reads the file again. @return The descriptors of the saved tabs whose type is registered
     * with StateRestorer.
     */
    public synchronized List<TabDescriptor> loadTabs()
    {
        data = null;
        List<TabDescriptor> result = new ArrayList<>();
        Object tabs = data().get("tabs");
        if (tabs instanceof List)
        {
            for (Object values : (List) tabs)
            {
                // Tabs whose type has no registered factory come back null and are left out.
                TabDescriptor descriptor = StateRestorer.toDescriptor((Map) values);
                if (descriptor != null)
                {
                    result.add(descriptor);
                }
            }
        }
        return result;
    }

    public synchronized void write()
    {
        try
        {
            Files.createDirectories(getFile().getParent());
            Files.write(getFile(), GSON.toJson(data()).getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException ex)
        {
            Logger.error(ex, "Cannot write the saved state");
        }
    }
}
