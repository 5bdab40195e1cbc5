/*
 * Computes the top space a page must keep clear and applies it to a placeholder view.
 * getNotchHeight prefers the cutout that the window reports and otherwise falls back to the status
 * bar height from StatusBarHelper. adaptNotch then sizes the view to that height.
 */
package com.tencent.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * The display cutout (notch) at the top of the screen, and the placeholder views that keep page
 * content below it.
 */
public class NotchUtils {

    /**
     * The height the top of a page must leave free: the cutout's safe inset where the device
     * reports one, else the status bar when the page draws under it.
     */
    public static int getNotchHeight(Context context, Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The root insets are null until the decor view is attached; in that case the status
            // bar fallback below is used.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            if (cutout != null && cutout.getSafeInsetTop() > 0) {
                return cutout.getSafeInsetTop();
            }
        }
        // Without a cutout, the status bar height is used only where StatusBarHelper reports
        // immersive support; otherwise the result is 0.
        return StatusBarHelper.isSupportImmersive() ? StatusBarHelper.getStatusBarHeight(context) : 0;
    }

    /**
     * Sizes a page's notch placeholder view to the notch height.
     */
    public static void adaptNotch(Context context, Activity activity, View notchView) {
        if (notchView == null) {
            return;
        }
        int height = getNotchHeight(context, activity);
        ViewGroup.LayoutParams params = notchView.getLayoutParams();
        // A view without layout params keeps its size, and only its visibility changes.
        if (params != null) {
            params.height = height;
            notchView.setLayoutParams(params);
        }
        // At height 0 the view is GONE, so it takes no room at all.
        notchView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }
}
