/*
 * Gates safe-mode logging. log forwards to Logger only after initLog has turned enabled on, which
 * it does in the main process and in a sub-process as ProcessUtils reports them. In any other
 * process, or before initLog runs, messages are dropped.
 */
package com.tencent.safemode;

import android.content.Context;

import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.client.ClientLog;
import com.tencent.wns.log.Logger;
import com.tencent.wns.log.WnsLog;

public class SafeModeLog {
    /**
     * This is public and static, and SafeModeManager.describeTag also reads it to avoid building
     * text that would be dropped.
     */
    public static boolean enabled = false;

    public static void log(int priority, String tag, String msg, Throwable throwable) {
        if (SafeModeLog.enabled) {
            Logger.log(priority, tag, msg, throwable);
        }
    }

    public static void initLog(Context context) {
        if (ProcessUtils.isMainProcess(context)) {
            WnsLog.log("SafeMode", "initlog");
            enabled = true;
        } else if (ProcessUtils.isSubProcess(context)) {
            ClientLog.log("SafeMode", "initlog");
            enabled = true;
        }
    }
}
