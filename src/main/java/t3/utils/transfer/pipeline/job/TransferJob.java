/*
 * Runs one transfer from start to finish. run pulls documents from the reader until it returns
 * null, writes each one to the destination and reports the running count to the handle. It then
 * closes the destination and calls done with null. Any exception stops the loop, is logged with
 * the source description and goes to done instead of being rethrown.
 */
package t3.utils.transfer.pipeline.job;

import org.pmw.tinylog.Logger;

import com.mongodb.DBObject;

import t3.utils.docsview.TaskHandle;
import t3.utils.transfer.pipeline.output.OutputDestination;
import t3.utils.transfer.pipeline.reader.DocumentReader;

/**
 * Copies the documents of a reader to a destination, reporting the count to the task handle.
 */
public class TransferJob {

    private final String sourceDescription;
    private final DocumentReader reader;
    private final OutputDestination destination;

    public TransferJob(String sourceDescription, DocumentReader reader, OutputDestination destination) {
        this.sourceDescription = sourceDescription;
        this.reader = reader;
        this.destination = destination;
    }

    public void run(TaskHandle handle) {
        long count = 0;
        // Try-with-resources closes the reader on success and on failure; destination.close is
        // reached only when every write succeeded.
        try (DocumentReader r = reader) {
            destination.open();
            DBObject document;
            while ((document = r.next()) != null) {
                destination.write(document);
                handle.progress(++count);
            }
            destination.close();
            handle.done(null);
        } catch (Exception e) {
            Logger.warn(e, "Transfer from {} failed", sourceDescription);
            handle.done(e);
        }
    }
}
