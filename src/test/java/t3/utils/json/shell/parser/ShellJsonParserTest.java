/*
 * Parses one document written in mongo shell syntax and checks the Java value each extension
 * becomes. It then writes the document with ShellJsonWriter in FIELD_VALUE_ONLY mode, parses that
 * text again, and compares the two documents by their written form. The second test checks that a
 * bad token is reported with its line and column, and that text after the closing brace is
 * rejected.
 */
package t3.utils.json.shell.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.mongodb.DBObject;

import app.utils.JsonWriteMode;
import t3.utils.json.shell.writer.ShellJsonWriter;
import t3.utils.parse.JsonParseException;

class ShellJsonParserTest {

    @Test
    void readsShellSyntaxAndWritesItBack() throws Exception {
        // The text covers comments, a single-quoted key holding a dot, an escaped quote, unquoted
        // keys, a regex literal, and trailing commas after the last array element and the last
        // field.
        final String text = "{\n  // comment\n  _id: ObjectId(\"5f1d7a3b2c4e5f6a7b8c9d0e\"), 'a.b': 'it\\'s',\n"
                + "  n: NumberLong(5), big: 3000000000, d: ISODate(\"2020-01-02T03:04:05.006Z\"), re: /ab+c/i,\n"
                + "  dec: NumberDecimal(\"1.5\"), arr: [1, -2.5e1, true, null,], $gt: { x: MinKey }, /* end */ }";
        final DBObject doc = new ShellJsonParser().parse(text);
        assertInstanceOf(ObjectId.class, doc.get("_id"));
        assertEquals("it's", doc.get("a.b"));
        assertEquals(5L, doc.get("n"));
        // 3000000000 is above Integer.MAX_VALUE, so the parser gives a Long even without
        // NumberLong.
        assertEquals(3000000000L, doc.get("big"));
        assertEquals(new Date(1577934245006L), doc.get("d"));
        assertEquals(Decimal128.parse("1.5"), doc.get("dec"));
        // -2.5e1 is the double -25.0.
        assertEquals(-25.0, ((java.util.List) doc.get("arr")).get(1));

        final StringBuilder written = new StringBuilder();
        ShellJsonWriter.getInstance().write(doc, written, JsonWriteMode.FIELD_VALUE_ONLY);
        final DBObject back = new ShellJsonParser().parse(written.toString());
        assertEquals(ShellJsonWriter.getInstance().write(doc), ShellJsonWriter.getInstance().write(back));
    }

    @Test
    void reportsWhereTheErrorIs() {
        final JsonParseException error = assertThrows(JsonParseException.class,
                () -> new ShellJsonParser().parse("{spec:\n  {a: <expression>}\n}"));
        assertEquals(2, error.getLine());
        assertEquals(7, error.getColumn());
        assertThrows(JsonParseException.class, () -> new ShellJsonParser().parse("{a: 1} x"));
    }
}
