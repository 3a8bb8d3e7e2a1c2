package t3.dataman.welcome;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppWindow;
import app.utils.Platform;
import t3.utils.analytics.Telemetry;
import t3.utils.connman.ConnectionsChangedEvent;
import t3.utils.connman.RecentConnection;
import t3.utils.feeds.BlogPost;
import t3.utils.feeds.FeedHandle;
import t3.utils.feeds.WelcomeFeeds;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.tabs.Tab;
import t3.utils.tabs.TabDescriptor;
import t3.utils.tabs.TabDescriptors;
import t3.utils.tabs.TabParameters;
import app.utils.StringEscaper;

/**
 * Defines the welcome tab for the application. Note that the welcome tab is built using a browser window, where the
 * content is provided by HTML and JavaScript. As a result, the tab is responsible for communicating between HTML and
 * the primary Java code.
 */
public final class WelcomeWebTab extends WelcomeTabBase {

    /** Member variable containing the associated web browser */
    private final Browser browser;

    // descriptor
    private static final String TAB_ID = "WelcomeTabWeb";


    /**
     * Creates the web welcome tab.
     *
     * @param parent The {@code Composite} in which the tab will be created
     *
     * @return The resulting tab.
     */
    public static WelcomeWebTab createTab(Composite parent) {
        TabDescriptor descriptor = TabDescriptors.INSTANCE.find(TAB_ID);
        TabParameters parameters = new TabParameters("parent", parent);

        WelcomeWebTab tab = (WelcomeWebTab) Tab.create(WelcomeWebTab.class, descriptor, parameters);

        // If the descriptor path yields no tab, the tab is built directly and must then be
        // initialized explicitly.
        if (tab == null) {
            tab = new WelcomeWebTab(parent);
            tab.initialize();
        }

        return tab;
    }


    /**
     * Initializes this welcome tab with the specified parent {@code Composite}.
     *
     * @param parent The parent composite in which the tab is being displayed
     */
    public WelcomeWebTab(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutFactory.swtDefaults().create());

        try {
            browser = new Browser(this, SWT.NONE);
        }
        catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser");
            // The half-built composite is disposed before rethrowing, so a failed Browser leaves
            // no control behind. WelcomeTabFactory catches the error and falls back to the basic
            // tab.
            dispose();
            throw e;
        }

        browser.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        browser.setJavascriptEnabled(true);

        // Suppress the browser's context menu.
        browser.addMenuDetectListener(e -> e.doit = false);

        // Expose the executeOnLoad function to the page's JavaScript
        new ExecuteOnLoadFunction(this, browser, "executeOnLoad");
        browser.addLocationListener(new WelcomeLocationListener(this));

        // Feed listeners, the connection subscription and the page load run through runAfterCreate
        // instead of directly in the constructor.
        this.runAfterCreate(() -> {
            FeedHandle handle = WelcomeFeeds.getTabsFeed();
            // The header-tab listener moves to the UI thread itself. The blog listener relies on
            // the asyncExec inside evaluateScript.
            WelcomeFeeds.addListener(handle, () -> Display.getDefault().asyncExec(() -> {
                pushHeaderTabs();
                markLoaded();
            }));

            WelcomeFeeds.addListener(WelcomeFeeds.getBlogFeed(), () -> {
                pushBlogPosts();
                markLoaded();
            });

            AppWindow.getInstance().getConnections().getEvents().subscribe(this::onConnectionsChanged);
            loadPage();
        });
    }

    /**
     * Initializes this tab type with the specified tab descriptor and parameters.
     *
     * @param descriptor The descriptor in charge of producing the tab
     * @param parameters The tab parameters
     */
    WelcomeWebTab(WelcomeWebTabDescriptor descriptor, TabParameters parameters) {
        this((Composite) parameters.get("parent"));
    }


    @Override
    public boolean setFocus() {
        super.setFocus();

        // The browser may already be disposed when focus arrives; the method returns true either
        // way.
        if (!WidgetUtils.isDisposed(browser)) {
            browser.setFocus();
        }

        return true;
    }


    /**
     * Loads the welcome page into the browser.
     */
    private void loadPage() {
        try {
            InputStream stream;

            // Windows 7 gets a separate page, detected only by the platform's full name ending in
            // "7".
            if (Platform.isWindows() && Platform.getFullName().endsWith("7")) {
                stream = WelcomeWebTab.class.getResourceAsStream("/t3/dataman/welcome/win7/index.html");
            }
            else {
                stream = WelcomeWebTab.class.getResourceAsStream("/t3/dataman/welcome/index.html");
            }

            // Any failure while reading or filling the page is logged by the catch below, and the
            // browser is left without this page.
            String html;
            try (stream) {
                html = IOUtils.toString(stream, StandardCharsets.UTF_8);
            }

            // These are plain text replacements: every occurrence of each placeholder is replaced
            // by the full stylesheet or the full library text.
            html = html.replace("{{STYLING}}", ThemeManager.INSTANCE.getStylesheet());
            html = html.replace("{{JQUERY}}", readJquery());

            // The tab may have been disposed while the page was being read.
            if (!WidgetUtils.isDisposed(browser)) {
                browser.setText(html);
            }

            markLoaded();
        }
        catch (Exception exc) {
            Logger.error(exc, "Unable to initialize welcome page.");
        }
    }


    /**
     * Reads in JQuery from the classpath.
     *
     * @return The content of the JQuery library.
     *
     * @throws IOException Thrown if the library cannot be read.
     */
    private String readJquery() throws IOException {
        try (InputStream stream = WelcomeWebTab.class.getResourceAsStream("/t3/dataman/welcome/scripts/jquery.js")) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }


    /**
     * Pushes the blog posts to the web view layer.
     */
    private void pushBlogPosts() {
        StringBuilder script = new StringBuilder();
        appendBlogPosts(script);
        evaluateScript(script.toString());
    }


    /**
     * Appends the blog posts to the script.
     *
     * @param script The script being built.
     */
    final void appendBlogPosts(StringBuilder script) {
        try {
            // Read the blog feed.
            List<BlogPost> posts = (List<BlogPost>) WelcomeFeeds.feedReader.read(WelcomeFeeds.getBlogFeed())
                .orElse(new ArrayList<>());

            // Update the blog posts.
            StringBuilder sb = new StringBuilder();
            sb.append("updateBlogPosts([");

            for (BlogPost post : posts) {
                String title = StringEscapeUtils.escapeHtml4(StringEscaper.INSTANCE.escape(post.title));
                String date = StringEscapeUtils.escapeHtml4(StringEscaper.INSTANCE.escape(post.dateString));
                // escapeEcmaScript keeps quotes in the URL from closing the single-quoted literal.
                String link = StringEscapeUtils.escapeEcmaScript(post.link);
                sb.append(String.format("{title:'%s', url:'%s', dateString:'%s'},", title, link, date));
            }

            if (posts.size() > 0) {
                // Drops the trailing comma after the last object. Two posts give
                // "updateBlogPosts([{...},{...}]);" and no posts give "updateBlogPosts([]);".
                sb.setLength(sb.length() - 1);
            }

            sb.append("]);");

            script.append(sb);
        } catch (Exception e) {
            // On any failure nothing is appended, so the script carries no updateBlogPosts call at
            // all.
            Logger.error(e, "Could not parse blog feed.");
        }
    }


    /**
     * Evaluates a given script.
     *
     * @param script The script to execute.
     */
    final void evaluateScript(String script) {
        // The tab and the display are checked before queueing, and the browser again inside,
        // because disposal can happen before the queued runnable runs.
        if (isDisposed()) {
            return;
        }

        Display display = getDisplay();

        if (display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            try {
                if (WidgetUtils.isDisposed(browser)) {
                    return;
                }

                if (StringUtils.isNotEmpty(browser.getText())) {
                    // Scripts run only once the page text contains the "executeOnLoad();" call, so
                    // pushes made before the page text is set are dropped.
                    if (browser.getText().contains("executeOnLoad();")) {
                        browser.evaluate(script);
                    }
                }
            } catch (Throwable t) {
                handleBrowserError(t);
            }
        });
    }


    /**
     * Pushes the recent connections up to the HTML/JavaScript layer.
     */
    private void pushRecentConnections() {
        StringBuilder script = new StringBuilder();
        appendRecentConnections(script);
        evaluateScript(script.toString());
    }


    /**
     * Appends the recent connection's JavaScript to the specified script.
     *
     * @param script The script being built.
     */
    final void appendRecentConnections(StringBuilder script) {
        // Update the recent connections.
        Collection<RecentConnection> recentConnections =
            AppWindow.getInstance().getConnections().getRecentConnections();

        StringBuilder sb = new StringBuilder();
        sb.append("updateRecentConnection([");

        for (RecentConnection connection : recentConnections) {
            String description = StringEscapeUtils.escapeHtml4(StringEscaper.INSTANCE.escape(connection.getDescription()));
            Color color = connection.getAppearance().getColor();
            String colorString;

            if (color == null) {
                // Connections without their own color use the theme's "text" color. Either way the
                // page gets a CSS string such as "rgb(255,0,0)".
                colorString = "rgb(" + Theme.getThemeColor("text").getRed() + "," +
                    Theme.getThemeColor("text").getGreen() + "," + Theme.getThemeColor("text").getBlue() + ")";
            } else {
                colorString = "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
            }

            // The guid is the string form of the connection id, which handleAction later parses
            // with UUID.fromString.
            sb.append(String.format("{guid:'%s', description:'%s', color:'%s'},", connection.getId().toString(),
                description, colorString));
        }

        if (recentConnections.size() > 0) {
            // The trailing comma is removed as for blog posts; no connections give
            // "updateRecentConnection([]);".
            sb.setLength(sb.length() - 1);
        }

        sb.append("]);");

        script.append(sb);
    }

    /**
     * Pushes the header tabs to the web view layer.
     */
    private void pushHeaderTabs() {
        StringBuilder script = new StringBuilder();
        appendHeaderState(script);
        evaluateScript(script.toString());
    }

    /**
     * Appends the header state JavaScript to the specified script.
     *
     * @param script The script being built.
     */
    final void appendHeaderState(StringBuilder script) {
        List<String> tabs = (List<String>) WelcomeFeeds.feedReader.read(WelcomeFeeds.getTabsFeed())
            .orElse(new ArrayList<>());
        // The header list is just the numbers from 1 to the tab count, and it is appended before
        // the tab bodies.
        appendHeaderTabs(script, tabs.size());
        appendTabs(script, tabs);
    }

    /**
     * @param script The script being built.
     * @param headers The number of header tabs.
     */
    private void appendHeaderTabs(StringBuilder script, int headers) {
        StringBuilder sb = new StringBuilder();
        sb.append("updateHeaderTabs([");

        for (int i = 1; i <= headers; ++i) {
            sb.append(i).append(",");
        }

        if (headers > 0) {
            // Example: 3 headers give "updateHeaderTabs([1,2,3]);" and 0 headers give
            // "updateHeaderTabs([]);".
            sb.setLength(sb.length() - 1);
        }

        sb.append("]);");
        script.append(sb);
    }

    /**
     * @param script The script being built.
     * @param tabs The tabs to update.
     */
    private void appendTabs(StringBuilder script, List<String> tabs) {
        StringBuilder sb = new StringBuilder();
        sb.append("updateTabs([");

        for (String tab : tabs) {
            // Replace double quotes and drop line breaks so the tab fits in a quoted string
            tab = tab.replace("\"", "'").replace("\n", "").replace("\r", "");
            // escapeEcmaScript then escapes the substituted single quotes, so a tab a"b is emitted
            // as "a\'b".
            sb.append("\"").append(StringEscapeUtils.escapeEcmaScript(tab)).append("\",");
        }

        if (tabs.size() > 0) {
            sb.setLength(sb.length() - 1);
        }

        sb.append("]);");

        script.append(sb);
    }


    /**
     * Event handle responsible for propagating connection changes to the JavaScript layer.
     *
     * @param event The event that occurred to the connections.
     */
    private void onConnectionsChanged(ConnectionsChangedEvent event) {
        // Update the recent connections.
        WidgetUtils.runAsync(this, this::pushRecentConnections);
    }


    /**
     * Handles an error when trying to update the Welcome page.
     *
     * @param t The error that occurred.
     */
    private void handleBrowserError(Throwable t) {
        Logger.error(t, "interaction with the browser component has failed.");

        // After logging, the user is asked whether to turn off the welcome page. A yes saves the
        // setting immediately.
        if (MessageDialog.openQuestion(getShell(), "Welcome Page Error", "An error has been encountered in attempting " +
            "to display the Welcome Page. If this error happens repeatedly, you may wish to disable the Welcome Page " +
            "by deselecting the 'Show 'Welcome' page when Acme DB Client starts' option in the 'Online' tab in " +
            "Preferences.\n\nWould you like to disable the 'Show 'Welcome' page when Acme DB Client starts' option now?")) {
            AppSettings.getInstance().setShowWelcomePage(false);
            AppSettings.getInstance().save();
        }
    }


    /**
     * Responsible for handling the JavaScript actions coming in from the web layer.
     *
     * @param target The target / action that was triggered.
     */
    final void handleAction(String target) {
        // "new" and "clear" are reserved targets; any other value is treated as a connection id.
        switch (target) {
            case "new":
                AppWindow.getInstance().getConnections().newConnection();
                break;

            case "clear":
                AppWindow.getInstance().getConnections().clearRecentConnections();
                // After clearing, the list is pushed to the page again so it shows the empty
                // result.
                pushRecentConnections();
                break;

            default:
                try {
                    // Telemetry is recorded before parsing, so a malformed target is still counted
                    // but opens nothing.
                    Telemetry.INSTANCE.logOpenedConnectionFromWelcomePage();
                    AppWindow.getInstance().getConnections().openConnection(UUID.fromString(target));
                } catch (IllegalArgumentException e) {
                    Logger.error(e, "Failed to parse the connection target.");
                }

                break;
        }
    }


    @Override
    public void refresh() {
        // Refresh re-sends only the recent connections; blog posts and tabs are not pushed again.
        pushRecentConnections();
    }


    @Override
    public String getTabId() {
        return TAB_ID;
    }


    public final WelcomeWebTabDescriptor newDescriptor() {
        return new WelcomeWebTabDescriptor();
    }


    @Override
    public TabDescriptor createDescriptor() {
        return newDescriptor();
    }

}
