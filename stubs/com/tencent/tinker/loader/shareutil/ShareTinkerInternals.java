/* Stand-in for Tinker's process helpers (Tinker lib not used here). */
package com.tencent.tinker.loader.shareutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ShareTinkerInternals {
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    public static boolean isInMainProcess(Context context) {
        String name = getProcessName(context);
        // A null name counts as the main process here, while Tinker counts an unknown name as not
        // main.
        return name == null || name.equals(context.getPackageName());
    }
}
