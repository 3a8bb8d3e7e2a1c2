/*
 * Models a document as a tree of fields. The create method turns driver values into GroupField,
 * ArrayField and ValueField nodes, and the path of a field is built from its parent links. The
 * base class answers as a leaf with no children, and composite subclasses override that.
 */
package t3.utils.document;

import java.util.List;
import java.util.Map;

import org.bson.BSONObject;

import t3.utils.json.shell.writer.ShellJsonWriter;

/**
 * A node of a document tree: a named value, or a group of fields.
 */
public abstract class DocumentField
{
    /**
     * Parent link used by getPath; null marks the top document.
     */
    protected DocumentField parent;
    protected Object inheritedOwner;
    protected Object inheritedContext;
    protected String name;
    protected Object value;
    protected FieldType type;
    protected boolean hidden;
    /**
     * Every field starts as identical until applyDiffState sets another state.
     */
    protected DiffState diffState = DiffState.IDENTICAL;

    protected DocumentField(String a_name, FieldType a_type)
    {
        name = a_name;
        type = a_type;
    }

    protected DocumentField(DocumentField a_parent, String a_name, FieldType a_type)
    {
        this(a_name, a_type);
        parent = a_parent;
    }

    /**
     * Copies the parent reference and the value reference as they are, without duplicating them.
     */
    protected DocumentField(DocumentField a_other)
    {
        this(a_other.parent, a_other.name, a_other.type);
        inheritedOwner = a_other.inheritedOwner;
        inheritedContext = a_other.inheritedContext;
        value = a_other.value;
        hidden = a_other.hidden;
        diffState = a_other.diffState;
    }

    /**
     * Builds the field tree of a driver value: documents become GroupFields, arrays ArrayFields
     * with the element indexes as names, anything else a ValueField.
     */
    public static DocumentField create(String a_name, Object a_value)
    {
        // Lists are checked first, so a list that is also a BSONObject becomes an array and not a
        // group.
        if (a_value instanceof List)
        {
            ArrayField array = new ArrayField(a_name);
            int index = 0;
            for (Object element : (List) a_value)
            {
                // Elements are named by their index, so ["a","b"] gives fields "0" and "1".
                array.appendField(create(String.valueOf(index++), element));
            }
            return array;
        }
        if (a_value instanceof BSONObject || a_value instanceof Map)
        {
            GroupField group = new GroupField(a_name);
            // BSON documents are read through toMap, and the group keeps the key order of that
            // map.
            Map map = a_value instanceof BSONObject ? ((BSONObject) a_value).toMap() : (Map) a_value;
            for (Object key : map.keySet())
            {
                group.appendField(create(String.valueOf(key), map.get(key)));
            }
            return group;
        }
        // Every other value, null included, becomes a leaf whose type comes from FieldType.of.
        return new ValueField(a_name, a_value);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String a_name)
    {
        name = a_name;
    }

    public Object getValue()
    {
        return value;
    }

    public FieldType getType()
    {
        return type;
    }

    public DocumentField getParent()
    {
        return parent;
    }

    /**
     * @return The dotted path from the top document, without the document's own name.
     */
    public String getPath()
    {
        // The top document has the empty path, so its own name never appears in the path.
        if (parent == null)
        {
            return "";
        }
        String parentPath = parent.getPath();
        // A field "city" under a parent with path "address" gives "address.city"; directly under
        // the top document it gives just "city".
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void applyDiffState(DiffState a_diffState)
    {
        diffState = a_diffState;
    }

    public boolean hasChildren()
    {
        return false;
    }

    public int childCount()
    {
        return 0;
    }

    public DocumentField getField(String a_name)
    {
        return null;
    }

    /**
     * @return The value as shell JSON text; groups give their summary.
     */
    public String getValueText()
    {
        // Leaf fields write their value as shell JSON.
        return ShellJsonWriter.getInstance().write(value);
    }
}
