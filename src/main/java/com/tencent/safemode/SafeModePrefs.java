/*
 * Keeps one preferences file per process and wipes its contents whenever the stored version name
 * is missing or differs from the running app's version. The static fields are set in textual
 * order, so the file and its single shared editor exist before the static block reads the stored
 * version, clears on mismatch and writes the current one back. Writers get that shared editor from
 * the put and clear methods and must call apply or commit on it themselves. Readers and change
 * listeners go straight to the preferences object.
 */
package com.tencent.safemode;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.util.ProcessUtils;

public class SafeModePrefs {
    /**
     * The process name is part of the file name, so each process reads and writes its own file.
     */
    private static final String PREFS_NAME = "safe_mode_" + ProcessUtils.getProcessName(SafeModeManager.getContext());
    private static SharedPreferences prefs = SafeModeManager.getContext().getSharedPreferences(PREFS_NAME, 0);
    /**
     * One editor shared by every caller; edits queued by one caller are committed by whichever
     * caller next applies it.
     */
    private static SharedPreferences.Editor editor = prefs.edit();

    static {
        try {
            String current = SafeModeManager.getVersionName(SafeModeManager.getContext());
            String old = getString("", "");
            // An empty or missing stored version counts as never initialised and clears the file.
            if (TextUtils.isEmpty((old))) {
                SafeModeLog.log(8, PREFS_NAME, "no qua , clear prefs", null);
                clear();
            } else if (current != null && !current.equals(old)) {
                SafeModeLog.log(8, PREFS_NAME, " qua not match, clear prefs", null);
                clear();
            }
            SafeModeLog.log(8, PREFS_NAME, "valid prefs loaded", null);
            // The clear queued above is on the same editor, so this apply commits it together with
            // the new version.
            putString("", current).apply();
        } catch (Exception e) {
            Log.d(PREFS_NAME, e.getMessage(), e);
        }
    }

    /**
     * Drops every stored value unconditionally and stamps the current version name again, all in
     * one apply.
     */
    public static void refresh() {
        clear();
        putString("", SafeModeManager.getVersionName(SafeModeManager.getContext())).apply();
    }
    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void startListen(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void stopListen(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static SharedPreferences.Editor putString(String key, String value) {
        return editor.putString(key, value);
    }

    public static SharedPreferences.Editor putBoolean(String key, boolean value) {
        return editor.putBoolean(key, value);
    }

    public static SharedPreferences.Editor clear() {
        return editor.clear();
    }

}
