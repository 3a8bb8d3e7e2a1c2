package t3.comparison;

/**
 * Follows a comparison run; called on the thread that runs it.
 */
public interface ProgressListener {

    /** The share done (0..1) and what is being done. */
    void progress(double done, String status);

}
