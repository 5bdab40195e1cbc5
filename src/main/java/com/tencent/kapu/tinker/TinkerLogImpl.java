/*
 * Implements Tinker's logging hook by formatting each message and passing it to the app Logger at
 * the matching level. The second argument is fixed per level: 4 for verbose, 2 for debug and 1
 * otherwise.
 */
package com.tencent.kapu.tinker;

import com.tencent.common.log.Logger;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Sends Tinker's log lines to the app's log files.
 */
public class TinkerLogImpl implements TinkerLog.TinkerLogImp {
    /**
     * Messages without parameters pass through unformatted, so a literal '%' in them cannot make
     * String.format throw.
     */
    private static String format(String format, Object... params) {
        return params == null || params.length == 0 ? format : String.format(format, params);
    }

    @Override
    public void v(String tag, String format, Object... params) {
        Logger.verbose(tag, 4, format(format, params));
    }

    @Override
    public void d(String tag, String format, Object... params) {
        Logger.debug(tag, 2, format(format, params));
    }

    @Override
    public void i(String tag, String format, Object... params) {
        Logger.info(tag, 1, format(format, params));
    }

    @Override
    public void w(String tag, String format, Object... params) {
        Logger.warn(tag, 1, format(format, params));
    }

    @Override
    public void e(String tag, String format, Object... params) {
        Logger.error(tag, 1, format(format, params));
    }

    @Override
    public void printErrStackTrace(String tag, Throwable throwable, String format, Object... params) {
        // The formatted stack trace follows a newline as further parts of the same error entry.
        Logger.error(tag, 1, format(format, params), "\n", TinkerEnvUtil.formatStackTrace(throwable));
    }
}
