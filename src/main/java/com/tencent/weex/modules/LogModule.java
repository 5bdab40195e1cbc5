/*
 * Forwards log lines from Weex script into the app Logger under this module's tag and drops null
 * messages. info and debug write only when that level is enabled, through Logger.error with 2 and
 * 3 as the second argument, while warn and error always write with 1.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.tencent.common.log.Logger;

public class LogModule extends BaseModule {

    @JSMethod(uiThread = false)
    public void info(String msg) {
        if (msg == null) return;
        if (Logger.isInfoEnabled()) {
            Logger.error(TAG, 2, msg);
        }
    }

    @JSMethod(uiThread = false)
    public void debug(String msg) {
        if (msg == null) return;
        if (Logger.isDebugEnabled()) {
            Logger.error(TAG, 3, msg);
        }
    }

    @JSMethod(uiThread = false)
    public void warn(String msg) {
        if (msg == null) return;
        Logger.warn(TAG, 1, msg);
    }

    @JSMethod(uiThread = false)
    public void error(String msg) {
        if (msg == null) return;
        Logger.error(TAG, 1, msg);
    }
}
