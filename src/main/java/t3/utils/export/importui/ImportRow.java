/*
 * A lightweight view of one row of an ImportRowModel: each getter and setter reads or writes the
 * model's header list and arrays at this row's index, so changes are shared by every view of the
 * same model.
 */
package t3.utils.export.importui;

import app.utils.export.ConversionType;

public class ImportRow {
    ImportRow(ImportRowModel model, int rowIndex) {
        this.model = model;
        // The index is not checked here; an out-of-range index fails on first access.
        this.rowIndex = rowIndex;
    }

    int getRowIndex() {
        return rowIndex;
    }

    ImportRowModel getModel() {
        return model;
    }

    public String getHeader() {
        return (String) model.headers.get(rowIndex);
    }

    public void setHeader(String header) {
        model.headers.set(rowIndex, header);
    }

    ConversionType getConversionType() {
        return model.conversionTypes[rowIndex];
    }

    void setConversionType(ConversionType type) {
        model.conversionTypes[rowIndex] = type;
    }

    // a row is enabled when its field is not skipped
    boolean isEnabled() {
        return !model.skipFields[rowIndex];
    }

    void setEnabled(boolean value) {
        model.skipFields[rowIndex] = !value;
    }

    final ImportRowModel model;
    private final int rowIndex;
}
