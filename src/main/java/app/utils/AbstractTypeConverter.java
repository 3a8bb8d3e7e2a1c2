/*
 * Converts one settings class to and from XStream data by exact class match. On write, it calls
 * the object's toMap() by reflection, tags the element with a "type" attribute from the factory
 * map, copies the map with lists turned into ArrayLists, and hands the copy to XStream. On read,
 * the "type" attribute picks a registered factory, whose supplier's fromMap builds the object from
 * the map read back.
 */
package app.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter of one settings class: writes its toMap() with a "type" attribute and reads
 * it back through the factory registered for that type.
 */
public abstract class AbstractTypeConverter implements Converter {

    private final Class type;
    /**
     * Keyed by the "type" attribute value; marshal writes the key this map's iterator yields
     * first.
     */
    private final Map<Object, Supplier<ConfigSupplier>> factories = new HashMap<>();

    protected AbstractTypeConverter(Class type) {
        this.type = type;
        // Called from the constructor, so a subclass's own instance fields are not yet set while
        // it registers.
        registerFactories(factories);
    }

    protected abstract void registerFactories(Map<Object, Supplier<ConfigSupplier>> factories);

    @Override
    public boolean canConvert(Class c) {
        // Exact match only: a subclass of type is not handled by this converter.
        return type.equals(c);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Map map;
        try {
            // toMap is looked up on the runtime class and must be public with no parameters;
            // reflection failures become IllegalStateException.
            map = (Map) source.getClass().getMethod("toMap").invoke(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        writer.addAttribute("type", String.valueOf(factories.keySet().iterator().next()));
        // The copy keeps the source map's order and leaves the source map unchanged.
        Map copy = new LinkedHashMap<>(map);
        // lists as plain ArrayLists: XStream cannot reflect the JDK's immutable lists on Java 17
        copy.replaceAll((k, v) -> v instanceof List ? new ArrayList<>((List) v) : v);
        context.convertAnother(copy);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String key = reader.getAttribute("type");
        Map map = (Map) context.convertAnother(null, LinkedHashMap.class);
        // Each read asks the supplier for a new ConfigSupplier and builds the object from the map
        // just read.
        return factories.get(key).get().fromMap(map);
    }
}
