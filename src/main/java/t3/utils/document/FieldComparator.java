/*
 * Sorts fields alphabetically by name with String.compareTo, which is case-sensitive.
 */
package t3.utils.document;

import java.util.Comparator;

/**
 * Orders fields by name.
 */
public class FieldComparator implements Comparator<DocumentField>
{
    @Override
    public int compare(DocumentField a_first, DocumentField a_second)
    {
        return a_first.getName().compareTo(a_second.getName());
    }
}
