/*
 * Callback that takes one value and returns nothing, usable as a lambda target.
 */
package com.tencent.kapu.function;

@FunctionalInterface
public interface ValueConsumer<R> {
    /**
     * Performs this operation on the given argument.
     *
     * @param r the input argument
     */
    void accept(R r);
}
