/*
 * Supplier variant whose get may throw any Throwable, checked exceptions included.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingSupplier {
    Object get() throws Throwable;
}
