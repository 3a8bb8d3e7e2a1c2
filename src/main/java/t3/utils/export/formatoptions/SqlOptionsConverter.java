package t3.utils.export.formatoptions;

import java.util.Properties;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import t3.utils.properties.Resources;

/**
 * XStream converter of SqlOptions: writes the keys its save writes, one attribute each, and reads
 * them back through its load. Selected fields and field mappings are not stored.
 */
public class SqlOptionsConverter implements Converter {

    @Override
    public boolean canConvert(Class type) {
        return SqlOptions.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Properties properties = new Properties();
        ((SqlOptions) source).save(new Resources(properties, ""));
        properties.stringPropertyNames().stream().sorted().forEach(k -> writer.addAttribute(k, properties.getProperty(k)));
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Properties properties = new Properties();
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            properties.setProperty(reader.getAttributeName(i), reader.getAttribute(i));
        }
        return new SqlOptions(new Resources(properties, ""));
    }
}
