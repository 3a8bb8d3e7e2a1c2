package app.utils;

import java.util.Map;

/**
 * Builds a settings object from the map its converter read.
 */
public interface ConfigSupplier {

    Object fromMap(Map properties);
}
