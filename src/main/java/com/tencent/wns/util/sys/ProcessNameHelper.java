/*
 * Finds and caches the current process name, trying /proc cmdline first. It asks ActivityManager
 * when that result is empty or does not start with mainProcessName.
 */
package com.tencent.wns.util.sys;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class ProcessNameHelper {
    private static String sProcessName = "";

    public static String getProcessName(Context context, String mainProcessName) {
        if (!TextUtils.isEmpty(sProcessName)) {
            return sProcessName;
        }
        String name = DeviceInfo.getProcessCmdline(Process.myPid());

        if (TextUtils.isEmpty(name) || !name.startsWith(mainProcessName)) {
            name = DeviceInfo.getProcessNameByPid(context, Process.myPid());
        }
        // A null or empty result leaves the cache empty, so the next call looks again.
        sProcessName = name;

        return sProcessName;
    }
}
