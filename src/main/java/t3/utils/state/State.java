package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved state: named values that can be written out and read back.
 */
public class State
{
    protected final Map values;

    public State()
    {
        this(new LinkedHashMap());
    }

    public State(Map a_values)
    {
        values = a_values;
    }

    public Object get(String a_key)
    {
        return values.get(a_key);
    }

    public void set(String a_key, Object a_value)
    {
        values.put(a_key, a_value);
    }

    public Map getValues()
    {
        return values;
    }
}
