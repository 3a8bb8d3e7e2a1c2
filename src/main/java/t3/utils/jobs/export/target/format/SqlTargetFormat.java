/*
 * Passes the source description and SQL options unchanged to SqlFormatter under the export
 * package's name.
 */
package t3.utils.jobs.export.target.format;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.transfer.pipeline.output.format.SqlFormatter;

/** Another name of SqlFormatter. */
public class SqlTargetFormat extends SqlFormatter {

    public SqlTargetFormat(String sourceDescription, SqlOptions options) {
        super(sourceDescription, options);
    }
}
