/*
 * Each test sets a few fields of an options object, saves it into a Resources built over empty
 * Properties, and compares it with a new object read back from those settings. It then repeats the
 * round trip through XStream XML. The XStream instance needs AnyTypePermission and the option
 * class's own converters registered before toXML and fromXML, and the CSV case also registers
 * OrderedMapConverter.
 */
package t3.utils.export.formatoptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import app.utils.OrderedMapConverter;
import t3.sqlnosql.SqlFormat;
import t3.utils.properties.Resources;

/** CSV and SQL export options come back equal from the settings and from XStream. */
class OptionsPersistenceTest {

    @Test
    void csvOptionsSurviveSaveAndLoad() {
        CsvOptions options = new CsvOptions();
        options.delimiter = ';';
        options.encapsulator = '\u00ab';
        options.isAddColHeaders = false;
        Resources settings = new Resources(new Properties(), "");
        options.save(settings);
        assertEquals(options, new CsvOptions(settings));

        // toMap writes null arrays and lists as empty ones
        options.skipFields = options.ignoredFields = new Boolean[0];
        options.conversionTypes = new app.utils.export.ConversionType[0];
        options.csvHeaders = new java.util.ArrayList<>();
        options.overwriteHeaders = new java.util.ArrayList<>();
        // A fresh XStream rejects unknown types by default, so AnyTypePermission.ANY is added
        // before any fromXML call.
        XStream xstream = new XStream();
        xstream.addPermission(AnyTypePermission.ANY);
        OrderedMapConverter.register(xstream);
        CsvOptions.registerConverters(xstream);
        assertEquals(options, xstream.fromXML(xstream.toXML(options)));
    }

    @Test
    void sqlOptionsSurviveSaveAndLoad() {
        SqlOptions options = new SqlOptions();
        options.tableName = "orders";
        // values()[1] picks the second declared SqlFormat; the test depends only on the value
        // round-tripping, not on what it means.
        options.sqlFormat = SqlFormat.values()[1];
        options.schemaName = "shop";
        options.useDropTableStmt = false;
        Resources settings = new Resources(new Properties(), "sql.");
        options.save(settings);
        assertEquals(options, new SqlOptions(settings));

        XStream xstream = new XStream();
        xstream.addPermission(AnyTypePermission.ANY);
        SqlOptions.registerConverters(xstream);
        assertEquals(options, xstream.fromXML(xstream.toXML(options)));
    }
}
