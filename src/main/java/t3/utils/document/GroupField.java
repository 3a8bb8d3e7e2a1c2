package t3.utils.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Field type that contains other fields.
 *
 */
public class GroupField extends CompositeField
{
    /**
     * Sorted view of the fields, or null when it is out of date. Every method that changes the
     * field list must set this back to null so the next sorted read rebuilds it.
     */
    protected DocumentField[] sortedFieldCache = null;
    protected FieldComparator fieldSorter = new FieldComparator();

    /**
     * Constructor
     *
     * @param a_name  Name of the object field
     */
    public GroupField(String a_name)
    {
        super(a_name, FieldType.OBJECT);
        // Every method here casts value to ArrayList, so value must always hold an ArrayList of
        // DocumentField.
        value = new ArrayList();
    }


    /**
     * Constructor
     *
     * @param a_parent  Parent of this field
     * @param a_name    Name of the object field
     */
    public GroupField(DocumentField a_parent, String a_name)
    {
        super(a_parent, a_name, FieldType.OBJECT);
        value = new ArrayList();
    }


    /**
     * Constructor
     *
     * @param a_other  The other field to copy from.
     */
    public GroupField(GroupField a_other)
    {
        super(a_other);
        // Shares the same cache array and comparator objects as the other field, not copies of
        // them.
        sortedFieldCache = a_other.sortedFieldCache;
        fieldSorter = a_other.fieldSorter;
    }


    /**
     * Append the given field to this object.
     *
     * @param a_field  Field to add to the list
     */
    public void appendField(DocumentField a_field)
    {
        // Appending is inserting at index size(), so children get the same parent and inherited
        // setup either way.
        insertField(((ArrayList) value).size(), a_field);
    }


    /**
     * Insert the given field to this object at the given index.
     *
     * @param a_index  Position to insert field
     * @param a_field  Field to add to the list
     */
    public void insertField(int a_index, DocumentField a_field)
    {
        // The child takes this group as parent and picks up its inherited owner and context before
        // it joins the list.
        a_field.parent = this;
        a_field.inheritedOwner = inheritedOwner;
        a_field.inheritedContext = inheritedContext;

        ((ArrayList) value).add(a_index, a_field);

        // The sorted cache no longer matches the list, so it is dropped.
        sortedFieldCache = null;
    }


    /**
     * Replace an existing field with a new field
     *
     * @param a_existingField Existing field to replace
     * @param a_newField      The new field to go in its place
     *
     * @return True if replacement occurred
     */
    public boolean replaceField(DocumentField a_existingField, DocumentField a_newField)
    {
        ArrayList list = ((ArrayList) value);
        int size = list.size();

        for (int index = 0; index < size; ++index)
        {
            // Matches by identity (==), not equals, so an equal but distinct field is not
            // replaced.
            if (list.get(index) == a_existingField)
            {
                a_newField.parent = this;
                a_newField.inheritedOwner = inheritedOwner;
                a_newField.inheritedContext = inheritedContext;

                sortedFieldCache = null;
                
                list.set(index, a_newField);

                return true;
            }
        }

        return false;
    }


    /**
     * Remove a field from this object.
     *
     * @param a_field Field to remove.
     *
     * @return True if field was found and removed
     */
    public boolean removeField(DocumentField a_field)
    {
        // The cache is cleared even when nothing is removed. ArrayList.remove uses equals and
        // removes only the first match.
        sortedFieldCache = null;
        return ((ArrayList) value).remove(a_field);
    }


    /**
     * Remove a field from this object by name.
     *
     * @param a_name Name of field to remove.
     *
     * @return True if field was found and removed
     */
    public boolean removeFieldNamed(String a_name)
    {
        ArrayList list = (ArrayList) value;
        int size = list.size();

        for (int index = 0; index < size; ++index)
        {
            // Only the first field with this name is removed; later duplicates stay.
            if (((DocumentField) list.get(index)).getName().equals(a_name))
            {
                list.remove(index);

                sortedFieldCache = null;

                return true;
            }
        }

        return false;
    }


    /**
     * Returns the value of a field within this object.
     *
     * @param a_fieldName The name of the field
     *
     * @return Field value.
     */
    public Object getFieldValue(String a_fieldName)
    {
        // Returns null both when no field has this name and when the field's own value is null.
        DocumentField f = getField(a_fieldName);
        if (f == null)
        {
            return null;
        }
        return f.getValue();
    }


    /**
     * Implementation of the Composite child accessor.  Delegates child to appendField.
     *
     * @param a_child Child to add.
     */
    @Override
    public void addChild(DocumentField a_child)
    {
        appendField(a_child);
    }


    public List getFields()
    {
        return (List) value;
    }


    /**
     * @return Array of all fields contained within this object.  Will be sorted by field name.
     */
    public DocumentField[] getSortedFields()
    {
        if (sortedFieldCache == null)
        {
            sortFields();
        }

        // Returns the cached array itself. Changes made to it by callers persist until the next
        // list change.
        return sortedFieldCache;
    }


    /**
     * Regenerates the sorted field cache.
     */
    protected void sortFields()
    {
        // Passing a zero-length DocumentField array makes toArray allocate a new array of the
        // right type and size.
        sortedFieldCache = new DocumentField[0];
        sortedFieldCache = (DocumentField[]) ((ArrayList) value).toArray(sortedFieldCache);
        // Arrays.sort on objects is stable, so fields the comparator ranks as equal keep their
        // list order.
        Arrays.sort(sortedFieldCache, fieldSorter);
    }


    @Override
    public boolean hasChildren()
    {
        return ((ArrayList) value).size() > 0;
    }


    @Override
    public int childCount()
    {
        return ((ArrayList) value).size();
    }


    /**
     * Get a field by its name.
     *
     * @param a_fieldName Name to search for, must not be null.
     *
     * @return Field of the given name, or null if none was found
     */
    @Override
    public DocumentField getField(String a_fieldName)
    {
        List<DocumentField> flds = ((ArrayList) value);

        for (DocumentField fld : flds)
        {
            // Exact, case-sensitive match; with duplicate names the first in list order wins.
            if (fld.name.equals(a_fieldName))
            {
                return fld;
            }
        }

        return null;
    }


    /**
     * @param a_field Field to search from
     *
     * @return Field that comes immediately after the given one; otherwise the last of the other fields, or this
     *         group if there are none
     */
    public DocumentField getNextField(DocumentField a_field)
    {
        // Example with fields [a, b, c]: after b comes c; after c comes b (last other field); for
        // a field not in the list, c; for an empty list, or a list holding only a_field, this
        // group.
        List<DocumentField> flds = ((ArrayList) value);

        boolean foundField = false;
        DocumentField nextField = this;
        for (DocumentField fld : flds)
        {
            if (foundField)
            {
                nextField = fld;
                break;
            }
            if (fld == a_field)
            {
                foundField = true;
            }
            else
            {
                nextField = fld;
            }
        }

        return nextField;
    }


    /**
     * @param a_field Field to search from
     *
     * @return Field that comes immediately after the given one in sorted order; otherwise the last of the other
     *         fields in sorted order, or this group if there are none
     */
    public DocumentField getNextSortedField(DocumentField a_field)
    {
        // Because field sorting is done via a cache that is populated when getSortedFields is called, this
        // value will be representative of current sort order.
        if (sortedFieldCache == null)
        {
            // Same walk as getNextField, but over the sorted order.
            sortFields();
        }

        boolean foundField = false;
        DocumentField nextField = this;

        for (DocumentField fld : sortedFieldCache)
        {
            if (foundField)
            {
                nextField = fld;
                break;
            }
            if (fld == a_field)
            {
                foundField = true;
            }
            else
            {
                nextField = fld;
            }
        }

        return nextField;
    }


    /**
     * @param a_fieldName The field of this object to check
     *
     * @return true if this object has a field by the given name.
     */
    public boolean hasField(String a_fieldName)
    {
        return getField(a_fieldName) != null;
    }


    /*
     * Override so diff state can apply to all children
     */
    @Override
    public void applyDiffState(DiffState a_diffState)
    {
        super.applyDiffState(a_diffState);
        // Applies the state to this field first, then to each direct child. Child groups repeat
        // this for their own children.
        for (DocumentField f : (List<DocumentField>) value)
        {
            f.applyDiffState(a_diffState);
        }
    }


    @Override
    public String toString()
    {
        // Hidden fields are not counted. Example: 3 fields with 1 hidden gives "{ 2 fields }".
        int numFields = 0;
        List children = ((List) value);

        for (DocumentField child : (List<DocumentField>) children)
        {
            if (!child.isHidden())
            {
                ++numFields;
            }
        }

        return "{ " + numFields + " fields }";
    }


    /**
     * @return Collection of all fields
     */
    @Override
    public Collection getFieldCollection()
    {
        // The live field list, not a copy.
        return getFields();
    }
}
