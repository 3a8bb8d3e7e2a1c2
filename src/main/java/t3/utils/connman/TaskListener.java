package t3.utils.connman;

/**
 * Follows a task that runs on a connection.
 */
public interface TaskListener {

    String getTaskName();

    void onStatus(String status);

    void onComplete(String status, boolean success, Throwable error, boolean gotoTab);

    void done();
}
