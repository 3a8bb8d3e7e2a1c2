package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a restored object needs from its host, e.g. "parent", "appWindow", "tabItem".
 */
public class RestoreContext
{
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String a_key)
    {
        return values.get(a_key);
    }

    public RestoreContext put(String a_key, Object a_value)
    {
        values.put(a_key, a_value);
        return this;
    }
}
