package t3.comparison.ui;

import java.util.concurrent.Executor;

/**
 * Supplies the executor a comparison runs on.
 */
public interface ExecutorProvider {

    Executor getExecutor();

}
