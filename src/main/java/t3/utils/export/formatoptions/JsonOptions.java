package t3.utils.export.formatoptions;

import java.util.Collection;

import app.utils.export.ExportFormat;
import app.utils.export.ExportOptions;

/**
 * JSON export settings: the variant is the ExportFormat, pretty printing is kept here.
 */
public class JsonOptions implements ExportOptions {

    public boolean prettyPrint = true;

    @Override
    public void setSelectedFields(Collection fields) {
    }

    @Override
    public void generateExportSummary(ExportFormat exportFormat, StringBuilder buf) {
        buf.append("Export format:\n\t").append(exportFormat.label);
        buf.append("\n\tPretty print: ").append(prettyPrint).append("\n");
    }
}
