/*
 * Base dialog that styles the window's system bars: on creation it can go full screen, colours the
 * status and navigation bars with getStatuBarColor, and sets dark or light status-bar text.
 * Subclasses change this by setting mDarkFont, fullScrren and hideNavigationBar in their
 * constructors, because onCreate and show read them, or by overriding getStatuBarColor and
 * setFullScreen. It also holds an optional loading dialog that showProgressDialog and
 * hideProgressDailog share.
 */
package com.tencent.kapu.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.tencent.common.log.Logger;
import com.tencent.util.ActivityFontHelper;
import com.tencent.util.StatusBarHelper;
import com.tencent.util.SystemInfo;
import com.tencent.util.WindowUtil;

public class BaseDialog extends AppCompatDialog {
    /**
     * Uses the runtime class name, so log lines show the subclass.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Dialog mProcessDialog;
    protected boolean mDarkFont = true;
    protected boolean fullScrren = true;
    protected boolean hideNavigationBar = true;

    protected Context mContext;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        initContext(context);
    }

    private void initContext(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fullScrren) {
            setFullScreen();
            getWindow().getDecorView().setFitsSystemWindows(true);

        }

        //状态栏颜色设置
        setStateBarColor(getStatuBarColor());
        statusBarDarkFont(mDarkFont);

        // Navigation-bar colour needs API 21; it uses the same colour as the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getStatuBarColor());
        }
    }

    @Override
    public void dismiss() {
        // Navigation flags are cleared on the window before it goes away.
        WindowUtil.clearNavigationFlags(getWindow());
        super.dismiss();
    }

    protected void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public int getStatuBarColor() {
        return Color.TRANSPARENT;
    }

    public void setStateBarColor(int stateBarColor) {
        try {
            // Only mode 1 is handled; other modes leave the status bar untouched. Any error is
            // printed and swallowed.
            int statusBarMode = StatusBarHelper.getStatusBarMode();
            if (statusBarMode == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SystemInfo.isEmui3()) {
                    // The system UI visibility flags are saved first and restored after the window
                    // flags change, so they survive the colour change.
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(stateBarColor);
                    getWindow().getDecorView().setSystemUiVisibility(flags);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * 版本判断　修改状态栏颜色
     */
    public void statusBarDarkFont(boolean dark) {
        try {
            // On MIUI 6+ and Flyme 4+ a vendor-specific call runs first, then applyDarkFont runs
            // on every supported device. The Flyme path casts mContext to Activity; a non-Activity
            // context throws, and the catch absorbs it.
            if (StatusBarHelper.isDarkFontSupported()) {
                if (SystemInfo.isMiuiV6Plus()) {
                    StatusBarHelper.setDarkFontFlag(getWindow(), dark);
                } else if (SystemInfo.isFlymeV4Plus()) {
                    ActivityFontHelper.setDarkFont((Activity) mContext, dark);
                }

                StatusBarHelper.applyDarkFont(getWindow(), dark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        Logger.debug(TAG, 2, " showprocess 2");
        try {
            // An existing loader is cancelled and then shown again by the isShowing check below; a
            // new one is shown once. If showing fails, the reference is dropped so the next call
            // builds a fresh one.
            if (mProcessDialog != null) {
                hideProgressDailog();
            } else {
                mProcessDialog = new LoadingDialog(getContext());
                mProcessDialog.show();
            }

            if (!mProcessDialog.isShowing()) {
                mProcessDialog.show();
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) Logger.error(TAG, 2, "show dialog error", e);
            mProcessDialog = null;
        }

    }


    public void hideProgressDailog() {
        // Cancels but keeps the reference, so showProgressDialog reuses the same instance.
        if (mProcessDialog != null) {
            try {
                mProcessDialog.cancel();
            } catch (IllegalArgumentException e) {
                if (Logger.isDebugEnabled()) Logger.error(TAG, 2, "cancel dialog error", e);
            }
        }
    }

    @Override
    public void show() {
        if (hideNavigationBar) {
            // The window stays unfocusable while it appears, so the navigation bar is hidden
            // before it takes focus; focus is allowed again afterwards.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            StatusBarHelper.applyNavBarHide(getWindow());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hiding is reapplied on every focus change while hideNavigationBar is set.
        if (hideNavigationBar) {
            StatusBarHelper.applyNavBarHide(getWindow());
        }
    }

}
