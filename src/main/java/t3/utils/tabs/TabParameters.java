package t3.utils.tabs;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed to a tab descriptor when it builds a tab.
 */
public class TabParameters {

    private final Map<String, Object> values = new HashMap<>();

    public TabParameters(final String key, final Object value) {
        values.put(key, value);
    }

    public Object get(final String key) {
        return values.get(key);
    }

}
