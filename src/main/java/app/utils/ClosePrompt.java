package app.utils;

/**
 * A tab that may refuse to close, e.g. after asking to save its changes.
 */
public interface ClosePrompt {

    boolean canClose();

    boolean canClose(boolean force);
}
