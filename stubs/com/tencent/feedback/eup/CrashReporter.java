/* Stand-in for Bugly's crash reporter (not served): caught exceptions are logged to logcat, nothing is sent. */
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReporter {
    private static String sUserId;

    public static void setUserId(Context context, String userId) {
        sUserId = userId;
    }

    public static boolean handleCatchException(Thread thread, Throwable throwable, String type, Map<String, String> extra) {
        Log.w("CrashReporter", "user=" + sUserId + " thread=" + thread.getName() + " type=" + type, throwable);
        return true;
    }
}
