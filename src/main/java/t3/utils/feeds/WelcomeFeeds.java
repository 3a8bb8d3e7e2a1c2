package t3.utils.feeds;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import t3.utils.settings.AppSettings;

/**
 * The feeds of the welcome page: the blog posts and the header tabs. Each is a JSON array read
 * from the address in the settings (none by default) on a background thread; the page reads the
 * last items read, which are empty until then and when the read fails.
 */
public final class WelcomeFeeds {

    public static final FeedReader feedReader = new FeedReader();

    private static final FeedHandle BLOG = new FeedHandle(() -> AppSettings.getInstance().getBlogFeedUrl(),
            new TypeToken<List<BlogPost>>() { }.getType());

    private static final FeedHandle TABS = new FeedHandle(() -> AppSettings.getInstance().getTabsFeedUrl(),
            new TypeToken<List<String>>() { }.getType());

    private WelcomeFeeds() {
    }

    public static FeedHandle getBlogFeed() {
        return BLOG;
    }

    public static FeedHandle getTabsFeed() {
        return TABS;
    }

    /**
     * Adds a listener run (off the UI thread) when the feed has been read; the first listener
     * starts the read.
     */
    public static synchronized void addListener(FeedHandle handle, Runnable listener) {
        handle.listeners.add(listener);
        if (!handle.started) {
            handle.started = true;
            Thread thread = new Thread(() -> {
                feedReader.load(handle);
                handle.listeners.forEach(Runnable::run);
            }, "WelcomeFeeds");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Reads feeds and hands out their last items.
     */
    public static final class FeedReader {

        /** The items last read, or empty when the feed has not been read yet. */
        public Optional<List<?>> read(FeedHandle handle) {
            return Optional.ofNullable(handle.items);
        }

        /** Reads the feed from its address; no address or a failed read gives an empty list. */
        void load(FeedHandle handle) {
            List<?> items = new ArrayList<>();
            String address = handle.address.get();
            if (StringUtils.isNotBlank(address)) {
                try {
                    URLConnection connection = new URL(address).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        List<?> read = new Gson().fromJson(reader, handle.itemsType);
                        if (read != null) {
                            items = read;
                        }
                    }
                } catch (Exception e) {
                    Logger.warn(e, "Cannot read the feed at {}", address);
                }
            }
            handle.items = items;
        }
    }
}
