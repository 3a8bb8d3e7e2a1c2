/*
 * Reads the two welcome feeds from local JSON files. Each load builds a FeedHandle from a supplier
 * of the file's URI and the items type of the blog or tabs feed, then loads and reads it through
 * WelcomeFeeds.feedReader. A missing file and an empty address both give an empty list.
 */
package t3.utils.feeds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WelcomeFeedsTest {

    private static List<?> load(String address, FeedHandle kind) {
        FeedHandle handle = new FeedHandle(() -> address, kind.itemsType);
        WelcomeFeeds.feedReader.load(handle);
        return WelcomeFeeds.feedReader.read(handle).get();
    }

    @Test
    void readsBothFeedsAndNothingFromAMissingFileOrNoAddress(@TempDir Path dir) throws Exception {
        // The blog JSON keys title, link and dateString are the BlogPost fields read back below.
        Path blog = Files.writeString(dir.resolve("blog.json"), "[{\"title\": \"T\", \"link\": \"https://x\", \"dateString\": \"May 1\"}]");
        BlogPost post = (BlogPost) load(blog.toUri().toString(), WelcomeFeeds.getBlogFeed()).get(0);
        assertEquals("T https://x May 1", post.title + " " + post.link + " " + post.dateString);

        Path tabs = Files.writeString(dir.resolve("tabs.json"), "[\"<h3>A</h3>\", \"<h3>B</h3>\"]");
        assertEquals(Arrays.asList("<h3>A</h3>", "<h3>B</h3>"), load(tabs.toUri().toString(), WelcomeFeeds.getTabsFeed()));

        assertTrue(load(dir.resolve("missing.json").toUri().toString(), WelcomeFeeds.getBlogFeed()).isEmpty());
        assertTrue(load("", WelcomeFeeds.getTabsFeed()).isEmpty());
    }
}
