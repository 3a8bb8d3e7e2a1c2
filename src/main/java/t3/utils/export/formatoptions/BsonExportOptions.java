/*
 * Holds the mongodump command-line options of a BSON export and writes them into the export
 * summary.
 */
package t3.utils.export.formatoptions;

import java.util.Collection;

import app.utils.export.ExportFormat;
import app.utils.export.ExportOptions;

/**
 * mongodump options of a BSON export.
 */
public class BsonExportOptions extends CommandLineOptions implements ExportOptions {

    public BsonExportOptions(Collection options) {
        super(options);
    }

    /**
     * Field selection has no effect on this format, so the call does nothing.
     */
    @Override
    public void setSelectedFields(Collection fields) {
    }

    @Override
    public void generateExportSummary(ExportFormat exportFormat, StringBuilder buf) {
        buf.append("Export format:\n\t").append(exportFormat.label).append("\n");
        // Example: "--gzip" without an argument gives "\t--gzip", and "--out" with "dump" gives
        // "\t--out dump".
        options.forEach(o -> buf.append("\t").append(o.getName()).append(o.getArgument() != null ? " " + o.getArgument() : "").append("\n"));
    }
}
