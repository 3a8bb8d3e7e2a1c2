/*
 * Writes each document as one JSON text followed by a newline, using the driver's JSON writer with
 * settings fixed at construction.
 */
package t3.utils.transfer.pipeline.output.format;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import app.utils.export.ExportFormat;
import t3.utils.export.formatoptions.JsonOptions;

/**
 * One JSON document per line (or per block when pretty printed), in the variant of the format.
 */
public class JsonFormatter implements Formatter {

    private final JsonWriterSettings settings;

    public JsonFormatter(ExportFormat format, JsonOptions options) {
        // JSON_CANONICAL maps to EXTENDED, JSON_RELAXED to RELAXED, and every other format to the
        // shell syntax. prettyPrint turns on indentation, so one document then spans several
        // lines.
        JsonMode mode = format == ExportFormat.JSON_CANONICAL ? JsonMode.EXTENDED
                : format == ExportFormat.JSON_RELAXED ? JsonMode.RELAXED : JsonMode.SHELL;
        settings = JsonWriterSettings.builder().outputMode(mode).indent(options.prettyPrint).build();
    }

    @Override
    public String format(DBObject document) {
        // toJson with settings is a BasicDBObject method, so any other DBObject is first copied
        // through its map.
        BasicDBObject object = document instanceof BasicDBObject ? (BasicDBObject) document : new BasicDBObject(document.toMap());
        return object.toJson(settings) + "\n";
    }
}
