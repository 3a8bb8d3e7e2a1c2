package t3.utils.document;

/**
 * A field holding a single value.
 */
public class ValueField extends DocumentField
{
    public ValueField(String a_name, Object a_value)
    {
        super(a_name, FieldType.of(a_value));
        value = a_value;
    }
}
