/*
 * Generic two-method callback: onSuccess receives the typed result, and onFail receives a long
 * error code, a message and a Throwable.
 */
package com.tencent.kapu.utils;

/**
 * The answer of an asynchronous request: its result, or an error code with a message.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail(long errCode, String errMsg, Throwable error);
}
