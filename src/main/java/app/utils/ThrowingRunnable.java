/*
 * Runnable variant whose run may throw any Throwable, checked exceptions included.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Throwable;
}
