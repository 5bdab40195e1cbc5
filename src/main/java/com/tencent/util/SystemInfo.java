/*
 * Static helpers that read device facts: ROM identity and version from system properties, total
 * and per-process memory, screen size and orientation, running processes, and printable stack
 * traces. The ROM checks all go through getSystemProperty, which reflects into the hidden
 * SystemProperties class and falls back to the given default. Total memory and screen size are
 * read once and kept in static fields, while getScreenOrientation queries the display on every
 * call. The screen helpers need BaseApplication's context to be set before they run.
 */
package com.tencent.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.List;

public class SystemInfo {

    public static String TAG = "OSUtils";

    private static String[] specialModels = {
        "HTC Sensation XL with Beats Audio X315e",
        "Dell V04B",
        "HTC Sensation Z710e",
        "HTC Sensation XL with Beats",
        "HTC Sensation(XE)"};

    private static String cachedTag = "";
    private static String cachedName = "";

    public static boolean isMiui() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the first character of the version and parses the rest, so "V8" gives 8 and returns
     * true. An empty version, or a rest that is not a number, yields false.
     */
    public static boolean isMiuiV6Plus() {
        String version = getMiuiVersion();
        try {
            if (!version.isEmpty()) {
                int versionValue = Integer.valueOf(version.substring(1)).intValue();
                if (versionValue >= 6) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty string on non-MIUI devices, so callers test isEmpty rather than null.
     */
    public static String getMiuiVersion() {
        if (!isMiui()) {
            return "";
        }
        return getSystemProperty("ro.miui.ui.version.name", "");
    }

    public static boolean isEmui() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""))) {
            return true;
        } else {
            return false;
        }
    }

    public static String getEmuiVersion() {
        if (!isEmui()) {
            return "";
        }
        return getSystemProperty("ro.build.version.emui", "");
    }

    /**
     * Matches only the exact value "EmotionUI 3" or any value containing "EmotionUI_3.1"; the
     * empty version of a non-EMUI device matches neither.
     */
    public static boolean isEmui3() {
        String version = getEmuiVersion();
        if ("EmotionUI 3".equals(version) || version.contains("EmotionUI_3.1")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Detected by a case-insensitive search for flyme in the build display id, not through a
     * dedicated property.
     */
    public static boolean isFlyme() {
        if (getDisplayId().toLowerCase().contains("flyme")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads one digit at a fixed position: index 9 when the id contains os in any case, else index
     * 6. "Flyme OS 4.5" has 4 at index 9 and "Flyme 5.1" has 5 at index 6, so both return true. A
     * shorter string or a non-digit there throws, and the catch turns that into false.
     */
    public static boolean isFlymeV4Plus() {
        String version = getFlymeVersion();
        try {
            if (!version.isEmpty()) {
                int tag = 0;
                String tmpVersion = version.toLowerCase();
                if (tmpVersion.contains("os")) {
                    tag = Integer.valueOf(version.substring(9, 10)).intValue();
                } else {
                    tag = Integer.valueOf(version.substring(6, 7)).intValue();
                }
                if (tag >= 4) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getFlymeVersion() {
        if (!isFlyme()) {
            return "";
        }
        return getSystemProperty("ro.build.display.id", "");
    }

    private static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Calls the static get(String, String) on android.os.SystemProperties by reflection, since
     * that class is not public API; the class object passed as receiver is ignored for a static
     * call. Any failure prints the trace and returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class systemClass = Class.forName("android.os.SystemProperties");
            return (String) systemClass.getMethod("get", new Class[]{String.class, String.class}).invoke(systemClass, new Object[]{key, defaultValue});
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns an empty string when tr or any cause in its chain is an UnknownHostException, so
     * such failures leave no trace text. Otherwise it returns the full trace, causes included.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        for (Throwable t = tr; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "";
            }
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Cached total RAM in bytes; 0 means it has not been read yet or the last read failed.
     */
    private static long totalMemory = 0L;

    public static long getTotalMemory() {
        if (totalMemory == 0L) {
            //系统内存信息文件
            String meminfoFile = "/proc/meminfo";
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(meminfoFile);
                bufferedReader = new BufferedReader(fileReader, 1024);
                String line = bufferedReader.readLine();
                if (line != null) {
                    // The first line is expected to look like "MemTotal:  3870000 kB". Splitting
                    // on whitespace puts the number at index 1, and 3870000 kB times 1024 gives
                    // 3962880000 bytes.
                    String[] totalMemoryStr = line.split("\\s+");
                    totalMemory = Long.valueOf(totalMemoryStr[1]).longValue() * 1024L;
                }
            } catch (Exception e) {
                totalMemory = 0L;
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (Exception ignored) {
                }
            }

            // On failure 1 GiB is returned but not cached, so the next call reads the file again.
            if (totalMemory == 0L)
                return 1024L * 1024L * 1024L;
        }

        return totalMemory;
    }

    public static long getCurrentProcessMemory() {
        return getProcessMemory(android.os.Process.myPid());
    }

    /**
     * From API 14 the result is Debug.getPss for the calling process, whatever pid is passed;
     * older versions ask ActivityManager for that pid. Both report kilobytes, which are scaled to
     * bytes here, and -1 means no context or a failed lookup.
     */
    public static long getProcessMemory(int pid) {
        if (Build.VERSION.SDK_INT >= 14)
            return Debug.getPss() * 1024L;
        else {
            try {
                Context ctx = BaseApplication.getContext();
                if (ctx != null) {
                    ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                    Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
                    return infos[0].getTotalPss() * 1024L;
                } else {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }


    /**
     * Screen size in pixels, cached by initScreenInfo; a zero in either field makes the next call
     * measure again.
     */
    private static long screenWidth = 0L;
    private static long screenHeight = 0L;
    /**
     * Filled by the first initScreenInfo call; until then density stays 1 and densityDpi 0.
     */
    public static float density = 1;
    public static int densityDpi = 0;
    private static int unusedInt = 0;

    /**
     * Measures once and keeps the result, so the cached width and height keep the orientation of
     * the first call even after rotation. From KitKat the real size is used, which includes the
     * areas under system bars.
     */
    private static void initScreenInfo() {
        if (screenWidth == 0 || screenHeight == 0) {
            Context appContext = BaseApplication.getContext();
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();

            density = dm.density;
            densityDpi = dm.densityDpi;

            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point outSize = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                display.getRealSize(outSize);
            else
                display.getSize(outSize);
            screenWidth = outSize.x;
            screenHeight = outSize.y;
        }
    }

    public static long getScreenWidth() {
        initScreenInfo();
        return screenWidth;
    }

    public static long getScreenHeight() {
        initScreenInfo();
        return screenHeight;
    }

    /**
     * Min and max of the cached sides stay correct whatever the orientation was when they were
     * cached.
     */
    public static long getScreenMinSize() {
        initScreenInfo();
        return Math.min(screenWidth, screenHeight);
    }

    public static long getScreenMaxSize() {
        initScreenInfo();
        return Math.max(screenWidth, screenHeight);
    }

    public static long getPortraitWidth() {
        initScreenInfo();
        // Orientation 2 is landscape. The cache keeps the first call's orientation, so either way
        // the portrait width is the shorter cached side.
        switch (getScreenOrientation()) {
            case 2:
                return Math.min(screenWidth, screenHeight);
            default:
                break;
        }
        return Math.min(screenWidth, screenHeight);
    }

    public static long getPortraitHeight() {
        initScreenInfo();
        switch (getScreenOrientation()) {
            case 2:
                return Math.max(screenWidth, screenHeight);
            default:
                break;
        }
        return Math.max(screenWidth, screenHeight);
    }

    /**
     * Returns 0 on a square display, because getScreenOrientation then gives 3 and neither branch
     * matches. For a 1080 by 2340 screen it gives 1080 in either orientation.
     */
    public static long getScreenShortEdge() {
        initScreenInfo();
        if (getScreenOrientation() == 1) { //竖屏
            return (int) Math.min(screenWidth, screenHeight);
        } else if (getScreenOrientation() == 2) { //横屏
            return (int) Math.min(screenWidth, screenHeight);
        }
        return 0;
    }

    /**
     * Works like getScreenShortEdge with the larger side: 2340 for 1080 by 2340, and 0 on a square
     * display.
     */
    public static long getScreenLongEdge() {
        initScreenInfo();
        if (getScreenOrientation() == 1) { //竖屏
            return (int) Math.max(screenWidth, screenHeight);
        } else if (getScreenOrientation() == 2) { //横屏
            return (int) Math.max(screenWidth, screenHeight);
        }
        return 0;
    }

    /**
     * 获取屏幕方向
     *
     * @return 1:纵向 2:横向 3:正方形
     */
    public static int getScreenOrientation() {
        // Measured afresh on each call rather than taken from the cache, so the result follows the
        // current rotation.
        Context appContext = BaseApplication.getContext();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            display.getRealSize(outSize);
        else
            display.getSize(outSize);
        int screenOrientation;
        if (outSize.x == outSize.y) {
            screenOrientation = Configuration.ORIENTATION_SQUARE; //3 square screen
        } else if (outSize.x < outSize.y) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT; //1 vertical screen
        } else {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE; //2 horizontal screen
        }
        return screenOrientation;
    }

    /**
     * Looks for an exact, case-sensitive match between the given name and each running process
     * name. An empty name, a missing ActivityManager or process list, or any error gives false,
     * and the trace is printed only when debug logging is on.
     */
    public static boolean isProcessRunning(String processInfo) {
        if (TextUtils.isEmpty(processInfo))
            return false;

        try {
            ActivityManager actManager = (ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (actManager == null)
                return false;
            List<ActivityManager.RunningAppProcessInfo> procList = actManager.getRunningAppProcesses();

            if (procList == null)
                return false;

            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (processInfo.compareTo(proc.processName) == 0)
                    return true;
            }
        } catch (Throwable e) {
            if (Logger.isDebugEnabled())
                e.printStackTrace();
        }

        return false;
    }
}
