/*
 * Builds a DocumentSchema by adding each given document to a new, empty schema, in the
 * collection's iteration order.
 */
package t3.utils.schema;

import java.util.Collection;

import t3.utils.document.DocumentSchema;

public final class SchemaBuilder {

    private SchemaBuilder() {
    }

    /** The schema of the given documents. */
    public static DocumentSchema build(Collection documents, boolean unused) {
        DocumentSchema schema = new DocumentSchema();
        documents.forEach(schema::add);
        return schema;
    }
}
