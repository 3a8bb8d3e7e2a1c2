/*
 * Reads XStream map entries one key/value pair at a time and puts each pair into the target map as
 * soon as it is read. Any failure while reading an entry is logged and rethrown as a
 * ConversionException. register installs the converter on a given XStream instance.
 */
package app.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Map;

import org.pmw.tinylog.Logger;

public class OrderedMapConverter extends MapConverter {
    public OrderedMapConverter(Mapper mapper) {
        super(mapper);
    }

    /**
     * Each entry holds two child nodes, key first and then value. Each moveUp sits in a finally
     * block, so the reader returns to the entry level even when readItem throws.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected void putCurrentEntryIntoMap(
            HierarchicalStreamReader reader,
            UnmarshallingContext context,
            Map map,
            Map target) {
        try {
            reader.moveDown();
            Object key;
            try {
                key = readItem(reader, context, map);
            } finally {
                reader.moveUp();
            }
            reader.moveDown();
            Object value;
            try {
                value = readItem(reader, context, map);
            } finally {
                reader.moveUp();
            }
            target.put(key, value);
        } catch (Exception e) {
            // an entry that can't be read fails the whole read instead of leaving the map short
            Logger.error(e);
            throw new ConversionException(e);
        }
    }

    public static void register(XStream xstream) {
        // Priority 1 ranks above XStream's normal priority of 0, so this converter is picked ahead
        // of the default map converter for the maps it handles.
        xstream.registerConverter(new OrderedMapConverter(xstream.getMapper()), 1);
    }
}
