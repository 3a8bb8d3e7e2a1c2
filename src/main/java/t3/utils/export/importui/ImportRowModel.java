/*
 * Holds per-field import settings as parallel collections indexed by field position: header names,
 * conversion types and skip flags.
 */
package t3.utils.export.importui;

import java.util.List;

import app.utils.export.ConversionType;

class ImportRowModel {
    ImportRowModel(List headers, ConversionType[] conversionTypes, Boolean[] skipFields) {
        this.headers = headers;
        this.conversionTypes = conversionTypes;
        this.skipFields = skipFields;
    }

    /**
     * Returns a new view on each call; views share this model's storage.
     */
    ImportRow rowAt(int rowIndex) {
        return new ImportRow(this, rowIndex);
    }

    List headers;
    ConversionType[] conversionTypes;
    Boolean[] skipFields;
}
