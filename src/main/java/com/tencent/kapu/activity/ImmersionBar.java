package com.tencent.kapu.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.util.StatusBarHelper;

/**
 * The status bar of one activity: its colour, a transparent bar over full-screen content (with a
 * view that stands in for the bar's height), or no bar at all.
 */
public class ImmersionBar {

    private final Activity activity;

    public ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public void statusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21 on, and the colour shows only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** Content is laid out under a transparent status bar. */
    public void transparentStatusBar() {
        // setSystemUiVisibility replaces the whole flag set, so this call clears a
        // SYSTEM_UI_FLAG_FULLSCREEN set earlier by hideStatusBar.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        statusBarColor(Color.TRANSPARENT);
    }

    /** barView takes the height of the status bar and the colour, for content under the bar. */
    public void statusBarView(View barView, int color) {
        if (barView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = barView.getLayoutParams();
        // A view with no layout params yet keeps its current height, but it still gets the colour.
        if (lp != null) {
            lp.height = StatusBarHelper.getStatusBarHeight(activity);
            barView.setLayoutParams(lp);
        }
        barView.setBackgroundColor(color);
        transparentStatusBar();
    }

    public void hideStatusBar() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
