/*
 * Consumer whose accept may throw any Throwable, checked exceptions included.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingConsumer {
    void accept(Object value) throws Throwable;
}
