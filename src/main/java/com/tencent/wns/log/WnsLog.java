/*
 * Maps a numeric WNS level to an Android log priority and writes one entry through Log.println,
 * adding the cause's stack trace when there is one. The static helpers all pass a fixed level to
 * the single shared instance.
 */
package com.tencent.wns.log;

import android.util.Log;

/** The WNS library's log: levels 1 verbose, 2 debug, 4 info, 8 warn, 16 error, 32 fatal. */
public class WnsLog {
    private static final WnsLog instance = new WnsLog();

    public static WnsLog getInstance() {
        return instance;
    }

    public void log(int level, String tag, String message, Throwable cause) {
        // Thresholds pick the priority, so levels between the named ones round down. For example,
        // 12 gives WARN and 3 gives DEBUG. Fatal's 32, and anything from 16 up, lands on ERROR; 0
        // or less gives VERBOSE.
        int priority = level >= 16 ? Log.ERROR : level >= 8 ? Log.WARN : level >= 4 ? Log.INFO
                : level >= 2 ? Log.DEBUG : Log.VERBOSE;
        Log.println(priority, tag, cause == null ? message : message + '\n' + Log.getStackTraceString(cause));
    }

    public static void log(String tag, String message) {
        // log and info both write at level 4.
        instance.log(4, tag, message, null);
    }

    public static void debug(String tag, String message) {
        instance.log(2, tag, message, null);
    }

    public static void info(String tag, String message) {
        instance.log(4, tag, message, null);
    }

    public static void warn(String tag, String message) {
        instance.log(8, tag, message, null);
    }

    public static void error(String tag, String message) {
        instance.log(16, tag, message, null);
    }

    public static void error(String tag, String message, Throwable cause) {
        instance.log(16, tag, message, cause);
    }

    public static void fatal(String tag, String message, Throwable cause) {
        instance.log(32, tag, message, cause);
    }
}
