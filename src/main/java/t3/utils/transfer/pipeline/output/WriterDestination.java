/*
 * Links a text Formatter to an OutputWriter. open writes the formatter's begin text, each write
 * writes one formatted document, and close writes the end text and then closes the writer. The
 * writer therefore receives the prefix, the documents in order and the suffix, and it must not be
 * used after close.
 */
package t3.utils.transfer.pipeline.output;

import com.mongodb.DBObject;

import t3.utils.transfer.pipeline.output.format.Formatter;
import t3.utils.transfer.pipeline.output.writer.OutputWriter;

/**
 * Formats each document and hands the text to a writer.
 */
public class WriterDestination implements OutputDestination {

    private final Formatter formatter;
    private final OutputWriter writer;

    public WriterDestination(Formatter formatter, OutputWriter writer) {
        this.formatter = formatter;
        this.writer = writer;
    }

    @Override
    public void open() throws Exception {
        writer.write(formatter.begin());
    }

    @Override
    public void write(DBObject document) throws Exception {
        writer.write(formatter.format(document));
    }

    @Override
    public void close() throws Exception {
        writer.write(formatter.end());
        writer.close();
    }
}
