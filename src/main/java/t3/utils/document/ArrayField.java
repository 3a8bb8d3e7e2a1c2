package t3.utils.document;

import java.util.List;

/**
 * An array field; its elements are named by their index.
 */
public class ArrayField extends GroupField
{
    public ArrayField(String a_name)
    {
        super(a_name);
        type = FieldType.ARRAY;
    }

    @Override
    public String toString()
    {
        return "[ " + ((List) value).size() + " elements ]";
    }
}
