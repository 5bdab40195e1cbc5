/*
 * Runs the crash safe mode. The first getInstance call reads the "ENABLE" preference and stops
 * there on debuggable builds unless it is set. Otherwise it loads a config file, wipes app data
 * when the saved API level is behind a configured threshold, loads and validates the tag left by
 * an earlier safe-mode entry, and carries out any pending clear requests. enterSafeMode, in the
 * main or ":service" process, writes the tag with the scene, device id, version and time, sets
 * "SHOULD_START_WNS", and kills every process of the app's uid, its own last. In other processes
 * it only calls the trigger listeners.
 */
package com.tencent.safemode;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.base.AppContext;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.common.constants.WnsKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SafeModeManager {
    /**
     * Names kept by data wipes: they are protected at any depth of the internal tree and at the
     * top of the external directories.
     */
    private static final String[] tagFileNames = new String[] { "tk_file", WnsKeys.RESERVED_FILE_NAME, "lib" };
    @SuppressWarnings("unused")
    public int status = 0;
    /**
     * Read from the "ENABLE" preference. When true, it bypasses the skip on debug builds.
     */
    private boolean safeModeEnabled = false;
    /**
     * Called by enterSafeMode only in processes that are neither the main nor the service process.
     */
    private List<SafeModeTriggerListener> triggerListeners = Collections.synchronizedList(new ArrayList<SafeModeTriggerListener>());    
    private static SafeModeManager instance;
    /**
     * Set lazily by shouldSkipSafeMode, where null means the check has not run yet.
     */
    private Boolean isDebugBuild = null;
    private long lastRestartTime = -1L;
    /**
     * When true, enterSafeMode returns early.
     */
    private boolean inSafeMode = false;
    private long startTime = System.currentTimeMillis();
    /**
     * Replaced during initSafeMode. If init is skipped, these stay path-less, so getters return
     * defaults and save writes nothing.
     */
    private SafeModeFile tagFile = new SafeModeFile();
    private SafeModeFile configFile = new SafeModeFile();
    /**
     * Captured when the class loads. If it is null, shouldSkipSafeMode is true and every safe-mode
     * step is off.
     */
    private static Context context = AppContext.getContext();
    private Integer apiLevel = null;
    private static String cachedLabel = null;
    /**
     * An empty string means the version name has not been read yet.
     */
    private static String versionName = "";
    /**
     * Caches ANDROID_ID once it has been read.
     */
    public static String deviceId = null;

    /**
     * The instance is created on first use, and its constructor does all the init work, including
     * any data wipe.
     */
    public static SafeModeManager getInstance() {
        if (instance == null) {
            synchronized (SafeModeManager.class) {
                instance = new SafeModeManager();
            }
        }
        return instance;
    }

    /**
     * safeModeEnabled has to be read before shouldSkipSafeMode, which consults it. Any Throwable
     * is logged and swallowed, which can leave init partly done.
     */
    private SafeModeManager() {
        try {
            if (context != null) {
                safeModeEnabled = SafeModePrefs.getBoolean("ENABLE", false);
            }
            if (shouldSkipSafeMode()) {
                return;
            }
            initSafeMode();
        } catch (Throwable e) {
            SafeModeLog.log(16, "SafeModeManager", "", e);
        }
    }

    /**
     * checkApiLevel runs first because it sets configFile, whose "TagFileExpireTime" loadTagFile
     * reads.
     */
    private void initSafeMode() {
        checkApiLevel();
        loadTagFile();
        clearAppDataIfRequested();
    }

    /**
     * A wipe needs a prior record (a saved level, or "bundle" after a corrupted read), a saved
     * level below cfgApi, and a device at or above cfgApi. For example, saved 19, cfgApi 20 and
     * SDK 21 wipes, while a first run (-1 with "map") does not. The config file is saved after any
     * wipe, so it is written back even if the wipe removed it.
     */
    private void checkApiLevel() {
        File config = internalFile("SAFE_MODE_CONFIG.safe");
        // When the files directory is unusable, the path is null, so the config loads empty and
        // save writes nothing.
        configFile = new SafeModeFile(config == null ? null : config.getPath());
        int savedApiLevel = configFile.getInt("api-level", -1);
        String cfgType = configFile.getString("persist-type", "map");
        if (savedApiLevel != -1 || cfgType.equals("bundle")) {
            int cfgApi = configFile.getInt("ApiLevelDelete", 20);
            if (savedApiLevel < cfgApi && cfgApi <= Build.VERSION.SDK_INT) {
                SafeModeLog.log(4, "SafeModeManager", "cleaning all app data " + "cfgApi=" + cfgApi 
                + " savedApi=" + savedApiLevel + ", cfgType=" + cfgType, null);
                FileCleaner.clearAppData(context, tagFileNames);
            }
        }
        configFile.putInt("api-level", android.os.Build.VERSION.SDK_INT);
        configFile.putString("persist-type", "map");
        configFile.save();
    }

    /**
     * Checks run in order: an empty tag is left alone, and then a missing or mismatched device ID,
     * a missing or mismatched version, a zero record time, or an age at or past the expiry each
     * clear the tag and save it empty. The default expiry is 43,200,000 ms (12 hours), so a tag
     * recorded 13 hours ago is cleared.
     */
    private void loadTagFile() {
        File tagPath = resolveFile("SAFE_MODE_TAG_NEW.safe");
        if (tagPath == null) {
            tagFile = new SafeModeFile();
            return;
        }
        tagFile = new SafeModeFile(tagPath.getPath());
        if (tagFile.isEmpty()) {
            return;
        }
        SafeModeLog.log(1, "SafeModeManager", "tag: " + describeTag(), null);
        String savedDeviceID = tagFile.getString("deviceID", "");
        if (TextUtils.isEmpty(savedDeviceID)) {
            SafeModeLog.log(8, "SafeModeManager", "no device id , clear tag file", null);
            tagFile.clear().save();
            return;
        }
        String deviceId = getDeviceId();
        // When the current ID is null, the comparison is skipped and the tag is kept.
        if (deviceId != null && !deviceId.equals(savedDeviceID)) {
            SafeModeLog.log(8, "SafeModeManager", " device id not match, clear tag file", null);
            tagFile.clear().save();
            return;
        }
        String savedQua = tagFile.getString("qua", "");
        if (TextUtils.isEmpty(savedQua)) {
            SafeModeLog.log(8, "SafeModeManager", "no qua , clear tag file", null);
            tagFile.clear().save();
            return;
        }
        String qua = getVersionName(context);
        if (qua != null && !qua.equals(savedQua)) {
            SafeModeLog.log(8, "SafeModeManager", "qua not match , clear tag file", null);
            tagFile.clear().save();
            return;
        }
        long recordTime = tagFile.getLong("recordTime", 0);
        long expireTime = configFile.getLong("TagFileExpireTime", 12 * 60 * 60 * 1000);
        if (recordTime == 0 || System.currentTimeMillis() - recordTime >= expireTime) {
            SafeModeLog.log(8, "SafeModeManager", "tag file expired, clear tag file", null);
            tagFile.clear().save();
        } else {
            // Logging is turned on only when the tag marks a safe-mode entry, and otherwise the
            // next log line is dropped.
            if (hasEnterTag()) {
                SafeModeLog.initLog(context);
            }
            SafeModeLog.log(8, "SafeModeManager", "valid tag file loaded", null);
            if (hasEnterTag()) {
                // A tag written by a different process than this one triggers
                // SafeModePrefs.refresh.
                if (tagFile.getString("processName", "").equals(ProcessUtils.getProcessName(context)) == false) {
                    clearSafeModeFlags();
                }
            }
        }
    }

    private void clearSafeModeFlags() {
        SafeModePrefs.refresh();
    }

    private String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        // A null result is not cached, so the next call queries again.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    private boolean isDebuggable() {
        boolean isDebuggable = false;
        try {
            // If reading the flags fails, the app is treated as not debuggable.
            isDebuggable = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {

        }
        return isDebuggable;
    }

    /**
     * Returns true with no context, false when "ENABLE" is set, and otherwise the cached
     * debuggable flag, so release builds run safe mode.
     */
    private boolean shouldSkipSafeMode() {
        if (context == null) {
            return true;
        }
        if (safeModeEnabled) {
            SafeModeLog.log(2, "SafeModeManager", "assertMe,safe mode opened", null);
            return false;
        }
        if (isDebugBuild == null) {
            boolean assertMe = isDebuggable();
            SafeModeLog.log(4, "SafeModeManager", "assertMe=" + assertMe, null);
            isDebugBuild = assertMe;
            SafeModeLog.log(2, "SafeModeManager", "assertMe,is rdm or debug =" + isDebugBuild, null);
        }
        return isDebugBuild.booleanValue();
    }

    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        if (context != null) {
            try {
                // A null versionName from the package info is returned, and the isEmpty check
                // makes the next call query again.
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                return versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // The fallback "RDM_T" is returned but not cached.
                return "RDM_T";
            }
        }
        return "RDM_T";
    }

    /**
     * displayBit is stored as a long under "displayTag" and logged in binary, for example 5 as
     * "101".
     */
    public void enterSafeMode(int displayBit, CrashTypes.CrashType scene) {
        try {
            if (shouldSkipSafeMode()) {
                return;
            }
            if (inSafeMode) {
                SafeModeLog.log(8, "SafeModeManager", "is in safe mode, can not enter safemode again", null);
                return;
            }
            SafeModeLog.log(8, "SafeModeManager", ProcessUtils.getProcessName(context) 
            + " begins write enter tag,DisplayBit=" + Integer.toBinaryString(displayBit) + ",scene=" + scene, null);
            // Only the main and ":service" processes write the tag and kill processes.
            if (ProcessUtils.isMainProcess(context) || isServiceProcess()) {
                tagFile.putBoolean("enterTag", true);
                tagFile.putLong("displayTag", (long) displayBit);
                tagFile.putString("scene", scene.name());
                tagFile.putString("processName", ProcessUtils.getProcessName(context));
                String deviceId = getDeviceId();
                if (deviceId != null) {
                    tagFile.putString("deviceID", deviceId);
                }
                String qua = getVersionName(context);
                if (qua != null) {
                    tagFile.putString("qua", qua);
                }
                tagFile.putLong("recordTime", System.currentTimeMillis());
                // The tag is saved before the kill so the next start finds it.
                tagFile.save();
                // The flag is false when the service process triggers safe mode and true when the
                // main process does.
                if (isServiceProcess()) {
                    SafeModePrefs.putBoolean("SHOULD_START_WNS", false).commit();
                } else {
                    SafeModePrefs.putBoolean("SHOULD_START_WNS", true).commit();
                }
                // This call also ends the current process, so nothing after it runs.
                killAllProcesses();
            } else {
                SafeModeLog.log(8, "SafeModeManager", "trigger tag , process=" + ProcessUtils.getProcessName(context), null);
                for (SafeModeTriggerListener listener : triggerListeners) {
                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
            }
        } catch (Throwable e) {
            SafeModeLog.log(16, "SafeModeManager", "", e);
        }
    }

    private void killAllProcesses() {
        SafeModeLog.log(4, "SafeModeManager", "killing all process", null);
        int currentProcessID = android.os.Process.myPid();
        // Other processes of the same uid are killed first, since killing the current PID ends
        // this code.
        Collection<ActivityManager.RunningAppProcessInfo> processInfos = filterSameUidProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (currentProcessID == info.pid) {
                    continue;
                }
                android.os.Process.killProcess(info.pid);
            }
        }
        android.os.Process.killProcess(currentProcessID);
    }

    /**
     * Removes null entries and entries with another uid from the list that getRunningAppProcesses
     * returned. The result is null when there is no ActivityManager or no list.
     */
    private Collection<ActivityManager.RunningAppProcessInfo> filterSameUidProcesses() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            if (processInfos != null) {
                int currentUid = android.os.Process.myUid();
                for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = processInfos.iterator(); iterator.hasNext();) {
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    if (info != null && info.uid == currentUid) {
                        continue;
                    }
                    iterator.remove();
                }
            }
            return processInfos;
        }
        return null;
    }

    public boolean isServiceProcess() {
        String processName = ProcessUtils.getProcessName(context);
        // This is a substring match, so both "app:service" and "app:service2" count.
        return processName != null && processName.contains(":service");
    }

    /**
     * Tries the internal files directory first and falls back to external storage only when that
     * is unusable.
     */
    private File resolveFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        File file = internalFile(name);
        SafeModeLog.log(4, "SafeModeManager",
                "internal path=" + (file == null ? null : file.getAbsolutePath()), null);
        if (file == null) {
            file = externalFile(name);
            SafeModeLog.log(4, "SafeModeManager", "external path=" + (file == null ? null : file.
                    getAbsolutePath()), null);
        }
        return file;
    }

    private File internalFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        File rootPath = context.getFilesDir();
        // The files directory must exist and be readable and writable.
        if (rootPath != null && rootPath.exists() && rootPath.canWrite() && rootPath.canRead()) {
            return new File(rootPath, name);
        } else {
            return null;
        }
    }

    private File externalFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File extDir = context.getExternalFilesDir(null);
        // The external directory only has to exist, and its permissions are not checked.
        if (extDir != null && extDir.exists()) {
            return new File(extDir, name);
        } else {
            return null;
        }
    }

    private String describeTag() {
        // Returns an empty string when logging is off, so no text is built for a dropped message.
        if (tagFile == null || SafeModeLog.enabled == false) {
            return "";
        }
        String description = "";
        description += "enterTag=" + tagFile.getBoolean("enterTag", false) + "  ,";
        description += "displayTag=" + tagFile.getLong("displayTag", 0) + "  ,";
        description += "scene=" + tagFile.getString("scene", "") + "  ,";
        description += "processName=" + tagFile.getString("processName", "") + "  ,";
        description += "deviceID=" + tagFile.getString("deviceID", "") + "  ,";
        description += "qua=" + tagFile.getString("qua", "") + "  ,";
        description += "recordTime=" + tagFile.getLong("recordTime", 0) + "  ,";
        return description;
    }

    public static Context getContext() {
        return context;
    }

    public long getRestartDurationThreshold() {
        if (shouldSkipSafeMode()) {
            return 0;
        }
        // Defaults to 0 and is also 0 when safe mode is skipped.
        long maxRestartTime = configFile.getLong("RestartDurationThreShold", 0);
        return maxRestartTime;
    }

    public long getRestartMaxTimes() {
        if (shouldSkipSafeMode()) {
            return 0;
        }
        // Defaults to 100 but is 0 when safe mode is skipped.
        long maxRestartTimes = configFile.getLong("RestartMaxTimes", 100);
        return maxRestartTimes;
    }

    private boolean hasEnterTag() {
        return tagFile.getBoolean("enterTag", false);
    }

    private void clearAppDataIfRequested() {
        // A business-data clear keeps the names in tagFileNames and then resets its flag.
        if (SafeModePrefs.getBoolean("clear-app-biz-data", false)) {
            FileCleaner.clearAppData(context, tagFileNames);
            clearAppBizData(false);
        }
        // A full clear keeps only "lib" and then resets "clear-app-data" through
        // saveClearFlags(false, true).
        if (SafeModePrefs.getBoolean("clear-app-data", false)) {
            FileCleaner.clearAppData(context, "lib");
            saveClearFlags(false, true);
        }
    }

    
    /**
     * Writes false to "clear-app-biz-data" whatever its argument is.
     */
    public void clearAppBizData(boolean clear) {
        // 清除业务数据，则只清除业务数据标记
        saveClearFlags(false, false);
    }

    /**
     * app picks "clear-app-data" over "clear-app-biz-data". For example, saveClearFlags(true,
     * true) asks for a full wipe, keeping only "lib", on the next initialization.
     */
    public void saveClearFlags(boolean clear, boolean app) {
        if (app) {
            SafeModePrefs.putBoolean("clear-app-data", clear).commit();
        } else {
            SafeModePrefs.putBoolean("clear-app-biz-data", clear).commit();
        }
    }
}
