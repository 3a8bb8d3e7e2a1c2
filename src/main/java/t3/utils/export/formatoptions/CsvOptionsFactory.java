/*
 * Acts as the ConfigSupplier for CSV options: a property map goes straight to CsvOptions.fromMap,
 * and whatever that builds is returned.
 */
package t3.utils.export.formatoptions;

import java.util.Map;

import app.utils.ConfigSupplier;

/**
 * Builds CsvOptions from the map CsvOptionsConverter read.
 */
public class CsvOptionsFactory implements ConfigSupplier {

    public static final String KEY = "CsvOptions";

    @Override
    public Object fromMap(Map properties) {
        return CsvOptions.fromMap(properties);
    }
}
