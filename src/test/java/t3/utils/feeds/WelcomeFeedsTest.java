package t3.utils.feeds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class WelcomeFeedsTest {

    private static List<?> load(String address, FeedHandle kind) {
        FeedHandle handle = new FeedHandle(() -> address, kind.itemsType);
        WelcomeFeeds.feedReader.load(handle);
        return WelcomeFeeds.feedReader.read(handle).get();
    }

    @Test
    void readsTheStandInFeedsAndNothingFromAMissingFile() {
        List<?> posts = load(Paths.get("stubs/feeds/blog.json").toUri().toString(), WelcomeFeeds.getBlogFeed());
        assertEquals(2, posts.size());
        BlogPost post = (BlogPost) posts.get(0);
        assertTrue(post.title.startsWith("Stand-in post") && post.link.startsWith("https:") && !post.dateString.isEmpty());

        List<?> tabs = load(Paths.get("stubs/feeds/tabs.json").toUri().toString(), WelcomeFeeds.getTabsFeed());
        assertEquals(2, tabs.size());
        assertTrue(((String) tabs.get(1)).startsWith("<h3>"));

        assertTrue(load(Paths.get("stubs/feeds/missing.json").toUri().toString(), WelcomeFeeds.getBlogFeed()).isEmpty());
        assertTrue(load("", WelcomeFeeds.getTabsFeed()).isEmpty());
    }
}
