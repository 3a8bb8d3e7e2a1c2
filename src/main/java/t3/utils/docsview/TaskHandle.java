package t3.utils.docsview;

/**
 * Receives the progress of a background job: the number of documents done, then the end.
 */
public interface TaskHandle {

    void progress(long count);

    /** Called once at the end; error is null on success. */
    void done(Throwable error);
}
