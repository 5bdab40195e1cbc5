/*
 * Sends "[HLAcc]"-prefixed messages to an injected ReportLog when one is set, otherwise to
 * android.util.Log. On the ReportLog path, debug calls logWarning, info calls logDebug, verbose
 * calls logInfo, and warn calls logError or logException.
 */
package com.tencent.wns.util.sys;

import android.util.Log;

import com.tencent.wns.report.ReportLog;

public class HLAccLogger {

    /**
     * Set through setLogger; passing null sends every later call back to android.util.Log.
     */
    private static ReportLog sLogger = null;

    public static void setLogger(ReportLog logger) {
        sLogger = logger;
    }

    public static void debug(String tag, String msg) {
        if (sLogger != null) {
            sLogger.logWarning("[HLAcc]"+tag, msg);
        } else {
            Log.d("[HLAcc]"+tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (sLogger != null) {
            sLogger.logDebug("[HLAcc]"+tag, msg);
        } else {
            Log.i("[HLAcc]"+tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (sLogger != null) {
            sLogger.logInfo("[HLAcc]"+tag, msg);
        } else {
            Log.v("[HLAcc]" + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (sLogger != null) {
            sLogger.logError("[HLAcc]" + tag, msg);
        } else {
            Log.w("[HLAcc]" + tag, msg);
        }
    }

    /**
     * The Throwable reaches either sink, so its stack trace is logged along with msg.
     */
    public static void warn(String tag, String msg, Throwable tr) {
        if (sLogger != null) {
            sLogger.logException("[HLAcc]" + tag, msg, tr);
        } else {
            Log.w("[HLAcc]" + tag, msg, tr);
        }
    }
}
