package t3.utils.docsview;

/** Another name of TaskHandle. */
public interface JobListener extends TaskHandle {
}
