/*
 * Base activity that sets up the status bar during onCreate, manages one loading dialog, and
 * adjusts how the content root handles insets when drawUnderStatusBar is set. Subclasses set the
 * protected flags before super.onCreate, or override the hooks, which onCreate reads once. The
 * dialog is made on its first show, reused after that, and dismissed in onDestroy.
 */
package com.tencent.kapu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.LoadingDialog;

/**
 * Base of the app's activities: the status bar colour each screen asks for, a progress dialog, and
 * the page name and time stamp that reports carry.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Holds the runtime subclass's simple name, so logs name the concrete screen.
     */
    protected final String TAG = getClass().getSimpleName();
    protected final String tag = TAG;

    /** The page name that this screen's reports carry. */
    protected String pageName;

    /** When this screen was created; reports of its actions carry it. */
    protected long mUiTimeStamp = System.currentTimeMillis();

    /** This screen's status bar. */
    protected ImmersionBar immersionBar;

    protected LoadingDialog progressDialog;

    /** Set before onCreate: the content is laid out under a see-through status bar. */
    protected boolean drawUnderStatusBar;

    /** Set before onCreate: whether content drawn under the status bar keeps clear of it. */
    protected boolean fitsSystemWindows = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any content is set, which is why it
        // happens here in onCreate.
        immersionBar = new ImmersionBar(this);
        if (!isActionBarEnabled()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Hiding the bar is separate from the colour choice below, so a fullscreen screen still
        // gets a colour or transparency.
        if (shouldFullScreen()) {
            immersionBar.hideStatusBar();
        }
        // Both hooks default to drawUnderStatusBar. By default, then, the bar is transparent
        // exactly when that flag is set and otherwise takes getStatuBarColor.
        if (useImmersionBar() && isStatusBarTransparent()) {
            immersionBar.transparentStatusBar();
        } else {
            immersionBar.statusBarColor(getStatuBarColor());
        }
    }

    /** Whether this screen lays its content out under the status bar itself. */
    protected boolean useImmersionBar() {
        return drawUnderStatusBar;
    }

    protected boolean isStatusBarTransparent() {
        return drawUnderStatusBar;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after every setContentView, so each new root gets fitsSystemWindows again.
        // requestApplyInsets makes the new setting take effect at once.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (drawUnderStatusBar && content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(fitsSystemWindows);
            root.requestApplyInsets();
        }
    }

    /** Whether this screen draws its own title instead of the window's. */
    protected boolean shouldUseCustomTitle() {
        return false;
    }

    /** Whether this screen keeps the window's title bar; screens with a custom title do not. */
    protected boolean isActionBarEnabled() {
        // When shouldUseCustomTitle is true, onCreate removes the window title with
        // FEATURE_NO_TITLE.
        return !shouldUseCustomTitle();
    }

    /** Whether this screen hides the status bar. */
    protected boolean shouldFullScreen() {
        return false;
    }

    /** The status bar colour of this screen. */
    public int getStatuBarColor() {
        return getResources().getColor(R.color.color_bg);
    }

    /** Whether a swipe from the edge closes this screen. */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public void showProgressDialog() {
        showProgressDialog(null, false);
    }

    public void showProgressDialog(String title, boolean cancelable) {
        // A finishing activity cannot show a dialog, so the call does nothing.
        if (isFinishing()) {
            return;
        }
        try {
            // One dialog per activity, reused across calls. A null title keeps whatever title an
            // earlier call set.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.setCancelable(cancelable);
            if (title != null) {
                progressDialog.setTitle(title);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "showProgressDialog error:" + e);
            // After a failure the dialog is dropped, so the next call builds a new one.
            progressDialog = null;
        }
    }

    public void hideProgressDailog() {
        // A dismiss error is only logged, so teardown goes on.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.error(TAG, 1, "hideProgressDailog error:" + e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        hideProgressDailog();
        super.onDestroy();
    }
}
