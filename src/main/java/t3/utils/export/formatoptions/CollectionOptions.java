package t3.utils.export.formatoptions;

import java.util.Collection;

import app.utils.export.ExportFormat;
import app.utils.export.ExportOptions;
import app.utils.export.ImportMode;

/**
 * Settings of an export to another collection: what happens to documents whose _id exists there.
 */
public class CollectionOptions implements ExportOptions {

    public ImportMode documentInsertionMode = ImportMode.ABORT;

    @Override
    public ExportFormat getFormat() {
        return ExportFormat.COLLECTION;
    }

    @Override
    public void setSelectedFields(Collection fields) {
    }

    @Override
    public void generateExportSummary(ExportFormat exportFormat, StringBuilder buf) {
        buf.append("Export format:\n\tCollection\n\tExisting _id: ").append(documentInsertionMode.toLongDescription()).append("\n");
    }
}
