/*
 * Plain holder of retry limit, counter, interval and timeout in milliseconds.
 */
package com.tencent.kapu.live.info;

public class RetryPolicy {
    public int maxRetries;
    public int retryCount;
    public int retryIntervalMs;
    public int timeoutMs;
}
