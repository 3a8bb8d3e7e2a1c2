/*
 * Checks GroupField's ordering helpers and the conversion of a driver document into a field tree.
 * The first test appends three ValueFields out of name order, reads the sorted array, and asks for
 * neighbours in both insertion order and sorted order. It then inserts a field to show that the
 * sorted array is rebuilt. The second test parses nested JSON with DocumentField.create and walks
 * the resulting groups down to an array element.
 */
package t3.utils.document;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;

class GroupFieldTest {

    @Test
    void sortedViewAndNextField() {
        final GroupField group = new GroupField("doc");
        final DocumentField c = new ValueField("c", 1);
        final DocumentField a = new ValueField("a", 2);
        final DocumentField b = new ValueField("b", 3);
        group.appendField(c);
        group.appendField(a);
        group.appendField(b);

        // Sorting goes by name and not by value, so c, a and b appended in that order come back as
        // a, b, c.
        assertArrayEquals(new DocumentField[] {a, b, c}, group.getSortedFields());
        assertSame(b, group.getNextField(a));
        assertSame(a, group.getNextField(b), "after the last comes the last of the others");
        assertSame(c, group.getNextSortedField(b));
        final GroupField empty = new GroupField("empty");
        // A group with no children has nothing to pick from, so it returns itself.
        assertSame(empty, empty.getNextField(a));

        final DocumentField first = new ValueField("0", 0);
        group.insertField(0, first);
        assertSame(first, group.getSortedFields()[0], "a change drops the sorted cache");
    }

    @Test
    void driverDocumentBecomesFieldTree() {
        final GroupField root = (GroupField) DocumentField.create("", BasicDBObject.parse("{a: {b: [1, 'x']}}"));
        final GroupField array = (GroupField) ((GroupField) root.getField("a")).getField("b");
        assertEquals(FieldType.ARRAY, array.getType());
        assertEquals("a.b.1", array.getField("1").getPath());
        assertEquals("\"x\"", array.getField("1").getValueText());
    }
}
