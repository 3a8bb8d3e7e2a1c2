/*
 * Base of fields that hold children; subclasses choose how children are added and stored, and the
 * value text is the subclass's toString summary.
 */
package t3.utils.document;

import java.util.Collection;

/**
 * A field holding other fields.
 */
public abstract class CompositeField extends DocumentField
{
    protected CompositeField(String a_name, FieldType a_type)
    {
        super(a_name, a_type);
    }

    protected CompositeField(DocumentField a_parent, String a_name, FieldType a_type)
    {
        super(a_parent, a_name, a_type);
    }

    protected CompositeField(CompositeField a_other)
    {
        super(a_other);
    }

    public abstract void addChild(DocumentField a_child);

    public abstract Collection getFieldCollection();

    /**
     * For example, an ArrayField gives "[ 3 elements ]" here, not JSON.
     */
    @Override
    public String getValueText()
    {
        return toString();
    }
}
