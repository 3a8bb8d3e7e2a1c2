package t3.tasks;

/**
 * A saved, named task definition (not a running task).
 */
public interface Task {

    String getName();
}
