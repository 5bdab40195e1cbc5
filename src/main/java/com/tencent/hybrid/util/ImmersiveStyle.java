/*
 * Makes an activity's content lay out under transparent status and navigation bars.
 */
package com.tencent.hybrid.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Lets an activity's content draw under transparent system bars. */
public class ImmersiveStyle {
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // The window must draw the bar backgrounds itself, or the transparent colours set below
        // have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The new flags are ORed into the current ones so earlier settings stay. LAYOUT_STABLE
        // keeps the insets the same when the bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
