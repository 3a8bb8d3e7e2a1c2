/*
 * Decodes JSON text into documents one per next() call. It uses the driver's JsonReader and a
 * DBObject codec, and accepts top-level documents and top-level arrays of documents in any mix.
 * inArray records whether the reader is inside such an array.
 */
package t3.utils.export.task;

import java.io.IOException;
import java.io.Reader;

import org.bson.BsonType;
import org.bson.codecs.DecoderContext;
import org.bson.json.JsonReader;

import com.mongodb.DBObject;
import com.mongodb.DBObjectCodec;
import com.mongodb.MongoClient;

import app.utils.export.ContentSource;
import t3.utils.transfer.pipeline.reader.DocumentReader;

/**
 * Reads the documents of a JSON text: documents one after another, or arrays of documents, in
 * Extended JSON or mongo shell notation.
 */
public class JsonDocumentReader implements DocumentReader {

    private final Reader in;
    private final JsonReader reader;
    private final DBObjectCodec codec = new DBObjectCodec(MongoClient.getDefaultCodecRegistry());
    private boolean inArray;

    public JsonDocumentReader(ContentSource source) throws IOException {
        in = source.getReader();
        reader = new JsonReader(in);
    }

    @Override
    public DBObject next() {
        while (true) {
            // The end of input and the end of an open array are both reported as END_OF_DOCUMENT.
            // It is the end of input only when no array is open.
            if (reader.readBsonType() == BsonType.END_OF_DOCUMENT) {
                if (!inArray) return null;
                reader.readEndArray();
                inArray = false;
            } else if (!inArray && reader.getCurrentBsonType() == BsonType.ARRAY) {
                reader.readStartArray();
                inArray = true;
            } else {
                return codec.decode(reader, DecoderContext.builder().build());
            }
        }
    }

    @Override
    public void close() {
        try {
            // Closing the underlying reader also ends the JsonReader's input.
            in.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }
}
