package app.utils.export;

import java.util.Collection;

/**
 * Format options of an export unit.
 */
public interface ExportOptions {

	void setSelectedFields(Collection fields);

	void generateExportSummary(ExportFormat exportFormat, StringBuilder builder);

	default ExportFormat getFormat() {
		return null;
	}
}
