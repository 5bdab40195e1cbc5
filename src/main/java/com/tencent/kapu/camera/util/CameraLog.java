/*
 * Level-named wrappers that forward a tag and message to the app's Logger, passing 2 for verbose,
 * debug and info and 1 for warnings and errors. warning and warn do the same thing.
 */
package com.tencent.kapu.camera.util;

import com.tencent.common.log.Logger;

/** The camera's log lines, written through the app's Logger. */
public class CameraLog {

    public static void verbose(String tag, String msg) {
        Logger.verbose(tag, 2, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, 2, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, 2, msg);
    }

    public static void warning(String tag, String msg) {
        Logger.warn(tag, 1, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, 1, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, 1, msg);
    }
}
