package t3.tasks.ui;

/**
 * A tab showing a saved task, told when that task is saved anew.
 */
public interface TaskChangeListener {

    void onChange();
}
