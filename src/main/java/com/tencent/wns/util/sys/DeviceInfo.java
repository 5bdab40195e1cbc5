/*
 * Static helpers for device and process details: blank checks, time formatting and a cached IMEI
 * lookup. Two helpers name a process, one by reading /proc/<pid>/cmdline and the other by scanning
 * ActivityManager's running processes.
 */
package com.tencent.wns.util.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.wns.report.base.SdkBaseInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DeviceInfo {
    /**
     * Cache for getImei; it stays empty until the first lookup, then holds the device id or
     * "UNKNOWN".
     */
    private static String sImei = "";

    /**
     * Whitespace-only text counts as blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Return true if str is null or str length is zero.
     */
    public static boolean isEmpty(byte[] str) {
        return (str == null || str.length <= 0);
    }

    /**
     * Uses the default locale and time zone; an invalid pattern is caught and yields an empty
     * string.
     */
    public static String formatTime(long time, String dateFormat) {

        String str = "";
        try {
            SimpleDateFormat dateMinuteFormatter = new SimpleDateFormat(dateFormat);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            str = dateMinuteFormatter.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 获取IMEI
     *
     * @return IMEI
     */
    public static String getImei() {
        // The lookup runs only while the cache is blank, using getImei on SDK 26 and later and
        // getDeviceId before that. Any Throwable, such as one from a missing permission, is
        // swallowed. The stored "UNKNOWN" is not blank, so there is no retry for the life of the
        // process.
        if (isBlank(sImei)) {
            String deviceId = "";
            try {
                TelephonyManager tm = (TelephonyManager) SdkBaseInfo.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            } catch (Throwable e) {
            }

            if (!TextUtils.isEmpty(deviceId)) {
                sImei = deviceId;
            }

            if (TextUtils.isEmpty(sImei)) {
                sImei = "UNKNOWN";
            }
        }

        return sImei;
    }

    /**
     * The file separates arguments with NUL characters, and readLine stops only at a line break.
     * trim strips characters up to U+0020, NUL included, so trailing NULs are removed but those
     * between arguments stay. Any read failure returns null.
     */
    public static String getProcessCmdline(int pid) {
        String cmdline = null;
        String path = "/proc/" + pid + "/cmdline";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));

            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }

            cmdline = line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return cmdline;
    }

    /**
     * Searches the running app processes one by one; returns null when the service is unavailable
     * or no entry has this pid.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager activityManager = null;
        Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (obj != null) {
                activityManager = (ActivityManager) obj;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (activityManager == null)
            return null;

        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        if (processList != null && processList.size() > 0) {
            int size = processList.size();
            for (int i = 0; i < size; i++) {
                ActivityManager.RunningAppProcessInfo proc = processList.get(i);
                if (proc != null && proc.pid == pid) {
                    return proc.processName;
                }
            }
        }

        return null;
    }
}
