/*
 * Converts CsvOptions for the shared type-converter base, registering the CsvOptionsFactory
 * constructor under CsvOptionsFactory.KEY as its supplier.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.AbstractTypeConverter;
import app.utils.ConfigSupplier;

public class CsvOptionsConverter extends AbstractTypeConverter {

  protected CsvOptionsConverter() {
    super(CsvOptions.class);
  }

  @Override
  protected void registerFactories(Map factories) {
    factories.put(CsvOptionsFactory.KEY, (Supplier<ConfigSupplier>) CsvOptionsFactory::new);
  }
}
