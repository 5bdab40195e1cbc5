package com.tencent.kapu.function;

/**
 * Supplier of a value, taking no arguments.
 */
@FunctionalInterface
public interface ResultSupplier<V> {
    /**
     * Gets a result.
     */
    V get();
}
