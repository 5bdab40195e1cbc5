/*
 * Lazily created singleton that routes every log call by one flag: when AppContext reports debug,
 * messages go to ClientLog, otherwise to WnsLog. The named methods fix the priority at 1 for
 * verbose, 2 for debug, 4 for info, 8 for warn and 16 for error, while log takes the priority
 * directly.
 */
package com.tencent.wns.log;

import com.tencent.base.AppContext;
import com.tencent.wns.client.ClientLog;

public class Logger {

    
    private static Logger instance;
    
    /**
     * The initial true is replaced in the constructor by the debug flag.
     */
    private boolean enabled = true;
    
    private Logger() {
        enabled = AppContext.isDebug();
    }
    
    public static Logger getInstance() {
        if (instance == null) {
            synchronized(Logger.class) {
                // The second check, made under the lock, stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }
    
    // when enabled, messages go to the client log, otherwise to the WNS log
    public static final void verbose(String tag, String message) {
        if (getInstance().isEnabled()) {
            ClientLog.getInstance().log(1, tag, message, null);
        } else {
            WnsLog.getInstance().log(1, tag, message, null);
        }
    }

    public static final void debug(String tag, String message) {
        if (getInstance().isEnabled()) {
            ClientLog.getInstance().log(2, tag, message, null);
        } else {
            WnsLog.getInstance().log(2, tag, message, null);
        }
    }

    public static final void info(String tag, String message) {
        if (getInstance().isEnabled()) {
            ClientLog.getInstance().log(4, tag, message, null);
        } else {
            WnsLog.getInstance().log(4, tag, message, null);
        }
    }

    public static final void warn(String tag, String message) {
        if (getInstance().isEnabled()) {
            ClientLog.getInstance().log(8, tag, message, null);
        } else {
            WnsLog.getInstance().log(8, tag, message, null);
        }
    }

    public static final void warnWithThrowable(String tag, String message, Throwable cause) {
        if (getInstance().isEnabled()) {
            ClientLog.getInstance().log(8, tag, message, cause);
        } else {
            WnsLog.getInstance().log(8, tag, message, cause);
        }
    }

    public static final void error(String tag, String message, Throwable cause) {
        if (getInstance().isEnabled()) {
            ClientLog.getInstance().log(16, tag, message, cause);
        } else {
            WnsLog.getInstance().log(16, tag, message, cause);
        }
    }

    /**
     * Takes a priority on the same 1, 2, 4, 8, 16 scale the named methods use.
     */
    public static void log(int priority, String tag, String message, Throwable cause) {
        if (getInstance().isEnabled()) {
            ClientLog.getInstance().log(priority, tag, message, cause);
        } else {
            WnsLog.getInstance().log(priority, tag, message, cause);
        }
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }
}
