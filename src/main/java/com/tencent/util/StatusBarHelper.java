/*
 * Reads the system bar heights from the platform's own dimension resources and sets system UI
 * flags on a window. Immersive mode is decided by the API level alone. applyDarkFont sets the
 * platform dark-font flag from API 23, and setDarkFontFlag sets the MIUI one.
 */
package com.tencent.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * Status bar and navigation bar: their heights, whether the app can draw under the status bar
 * (mode 1), and the dark status bar font.
 */
public class StatusBarHelper {
    public static final int MODE_NONE = 0;
    public static final int MODE_IMMERSIVE = 1;

    private static int dimen(Context context, String name) {
        // getIdentifier returns 0 when the system has no such resource, and the height is then 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    public static int getStatusBarMode() {
        // Drawing under the status bar is taken as possible from API 19 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? MODE_IMMERSIVE : MODE_NONE;
    }

    public static boolean isSupportImmersive() {
        return getStatusBarMode() == MODE_IMMERSIVE;
    }

    public static boolean isDarkFontSupported() {
        // From API 23 the platform flag is enough; below that, support is reported only for the
        // ROM versions that SystemInfo recognises.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || SystemInfo.isMiuiV6Plus()
                || SystemInfo.isFlymeV4Plus();
    }

    /**
     * MIUI's own dark-font window flag.
     */
    public static void setDarkFontFlag(Window window, boolean dark) {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The flag is a static field, so the object passed to getInt plays no part.
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask, so only this flag changes: it is set when dark and
            // cleared otherwise. Any failure of the reflection is swallowed.
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
        } catch (Exception e) {
            // Not MIUI.
        }
    }

    public static void applyDarkFont(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Reading the current flags first keeps the other flags set, and only the light status
            // bar bit is toggled. Below API 23 nothing happens.
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void applyNavBarHide(Window window) {
        // This replaces all flags rather than adding to them, so a light status bar set earlier by
        // applyDarkFont is cleared. applyDarkFont has to run after this call to keep the dark
        // font.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
