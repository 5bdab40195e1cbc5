/*
 * Maps the client's numeric log levels onto the app logger.
 */
package com.tencent.wns.client;

import com.tencent.common.log.Logger;

/** The client-side log of WNS, written to the app's log; levels as in WnsLog. */
public class ClientLog {
    private static final ClientLog instance = new ClientLog();

    public static ClientLog getInstance() {
        return instance;
    }

    public static void log(String tag, String message) {
        instance.log(4, tag, message, null);
    }

    /**
     * A cause always wins; otherwise 16 and up is error, 8 and up is warn, and lower is info. For
     * example, level 4 logs info with 1 and level 2 logs it with 2.
     */
    public void log(int level, String tag, String message, Throwable cause) {
        if (cause != null) {
            Logger.exception(tag, 1, cause, message);
        } else if (level >= 16) {
            Logger.error(tag, 1, message);
        } else if (level >= 8) {
            Logger.warn(tag, 1, message);
        } else {
            Logger.info(tag, level >= 4 ? 1 : 2, message);
        }
    }
}
