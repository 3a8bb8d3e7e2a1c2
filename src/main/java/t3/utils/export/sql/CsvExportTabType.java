/*
 * Tab identity reporting the fixed type "CSVExportTab"; the panel given to the constructor is only
 * stored.
 */
package t3.utils.export.sql;

import t3.utils.identity.AbstractTabIdentity;

class CsvExportTabType extends AbstractTabIdentity {
    final ExportPanel panel;

    CsvExportTabType(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getType() { return "CSVExportTab"; }
}
