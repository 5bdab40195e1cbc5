package com.tencent.kapu.logging;

/**
 * log wrapper delegating to a Logger
 */
public class LogWrapper {

    private Logger logger;

    /**
     * Holds the logger as given and forwards every call unchanged.
     */
    public LogWrapper(Logger log) {
        logger = log;
    }

    public void log(String tag, String msg, Throwable ex) {
        logger.log(tag, msg, ex);
    }
}
