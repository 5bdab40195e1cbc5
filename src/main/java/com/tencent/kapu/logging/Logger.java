package com.tencent.kapu.logging;

/**
 * interface for log framework
 */
public interface Logger {
    /**
     * Sink that LogWrapper forwards each log call to.
     */
    void log(String tag, String msg, Throwable ex);
}
