package t3.utils.document;

/**
 * A field found by a schema scan: its name, its parent field and the type of its first value.
 */
public class SchemaField extends DocumentField
{
    public SchemaField(DocumentField a_parent, String a_name, FieldType a_type)
    {
        super(a_parent, a_name, a_type);
    }

    void offerType(FieldType a_type)
    {
        if (type == FieldType.NULL)
        {
            type = a_type;
        }
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
