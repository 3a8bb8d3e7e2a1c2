package t3.utils.transfer.pipeline.output.writer;

/**
 * Takes the text of a transfer.
 */
public interface OutputWriter {

    void write(String text) throws Exception;

    void close() throws Exception;
}
