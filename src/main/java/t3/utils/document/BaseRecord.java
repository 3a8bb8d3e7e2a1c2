package t3.utils.document;

/**
 * A record holding a value under a key.
 */
public class BaseRecord
{
    protected Object key;
    protected Object value;

    public BaseRecord(Object a_key, Object a_value)
    {
        key = a_key;
        value = a_value;
    }

    public BaseRecord(BaseRecord a_other)
    {
        this(a_other.key, a_other.value);
    }
}
