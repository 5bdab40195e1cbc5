/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WXLogUtils {
    private static LogWatcher sLogWatcher;
    private static JsLogWatcher sJsLogWatcher;

    public interface LogWatcher {
        void onLog(String level, String tag, String msg);
    }

    public interface JsLogWatcher {
        void onJsLog(int level, String log);
    }

    public static void setLogWatcher(LogWatcher watcher) {
        sLogWatcher = watcher;
    }

    public static void setJsLogWatcher(JsLogWatcher watcher) {
        sJsLogWatcher = watcher;
    }

    public static void d(String tag, String msg) {
        log("debug", tag, msg);
    }

    public static void e(String tag, String msg) {
        log("error", tag, msg);
    }

    public static void eTag(String tag, Throwable e) {
        log("error", tag, getStackTrace(e));
    }

    /** A line logged by a page's JS. */
    public static void jsLog(int level, String log) {
        if (sJsLogWatcher != null) {
            sJsLogWatcher.onJsLog(level, log);
        }
    }

    private static void log(String level, String tag, String msg) {
        if (sLogWatcher != null) {
            sLogWatcher.onLog(level, tag, msg);
        } else {
            Log.println("error".equals(level) ? Log.ERROR : Log.DEBUG, String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
