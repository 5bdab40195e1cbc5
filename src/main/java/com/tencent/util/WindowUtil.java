/*
 * Clears the navigation-hiding flags on a dialog's window.
 */
package com.tencent.util;

import android.view.View;
import android.view.Window;

/**
 * Window flags of dialogs.
 */
public class WindowUtil {
    /**
     * Shows the navigation bar again: the flags that hide it are cleared.
     */
    public static void clearNavigationFlags(Window window) {
        View decor = window.getDecorView();
        // Only the two hiding flags are cleared. Layout flags such as those set by
        // StatusBarHelper.applyNavBarHide stay, so the content still lays out behind the
        // navigation bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }
}
