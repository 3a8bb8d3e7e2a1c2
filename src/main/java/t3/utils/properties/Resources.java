package t3.utils.properties;

import java.util.Properties;

import t3.utils.settings.AppSettings;

/**
 * A node of settings: keys under a dotted prefix, kept in the given properties or, when those are
 * null, in the program's settings. Values are stored as text; enums by name.
 */
public class Resources {

    private final Properties store;
    private final String prefix;

    public Resources(Properties store, String prefix) {
        this.store = store;
        this.prefix = prefix;
    }

    /** The node of the program's settings with this name. */
    public static Resources forSettings(String node) {
        return new Resources(null, node + ".");
    }

    public Resources getNode(String name) {
        return new Resources(store, prefix + name + ".");
    }

    public String getProperty(String key, String defaultValue) {
        String value = store == null ? AppSettings.getInstance().getProperty(prefix + key, null)
                : store.getProperty(prefix + key);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getProperty(key, String.valueOf(defaultValue)));
    }

    public int getInteger(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public char getChar(String key, char defaultValue) {
        String value = getProperty(key, "");
        return value.isEmpty() ? defaultValue : value.charAt(0);
    }

    public void setProperty(String key, Object value) {
        String text = value == null ? null : value instanceof Enum ? ((Enum) value).name() : String.valueOf(value);
        if (store == null) {
            AppSettings.getInstance().setProperty(prefix + key, text);
        } else if (text == null) {
            store.remove(prefix + key);
        } else {
            store.setProperty(prefix + key, text);
        }
    }

    public void remove(String key) {
        setProperty(key, null);
    }
}
