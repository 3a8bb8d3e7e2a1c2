package t3.utils.schema;

import t3.utils.document.Schema;

/**
 * Told when a schema scan ends, on the scanner's thread.
 */
public interface SchemaScanListener {

    void schemaScanDone(Schema schema, boolean isError);
}
