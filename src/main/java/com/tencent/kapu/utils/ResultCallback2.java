/*
 * Single-method callback that hands one result of type T to its receiver.
 */
package com.tencent.kapu.utils;

public interface ResultCallback2<T> {
    void onResult(T result);
}
