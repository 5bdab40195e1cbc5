/* Stand-in for the WNS base library's LogUtils (private library of the maker): the same as DLog. */
package com.tencent.base.log;

import com.tencent.common.log.Logger;

public final class LogUtils {
    private LogUtils() {
    }

    public static boolean isEnabled() {
        return Logger.isColorLevel();
    }

    public static void info(String tag, int level, Object... msg) {
        Logger.info(tag, level, msg);
    }

    public static void debug(String tag, int level, Object... msg) {
        Logger.debug(tag, level, msg);
    }

    public static void error(String tag, int level, Object... msg) {
        Logger.error(tag, level, msg);
    }
}
