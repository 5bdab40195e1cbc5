/*
 * Static helpers with no shared state. Hiding the keyboard needs a window token, so the Activity
 * overload falls back to the decor view when nothing has focus. showToast posts to the UI thread,
 * so it can be called from worker threads. The two parse methods differ only in the value they
 * return on failure.
 */
package com.tencent.kit.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;

/**
 * Small shared helpers of the screens: the soft keyboard, toasts, error lines in the log, and
 * parsing of ids and numbers that come as text.
 */
public class InputMethodUtil {
    private static final String TAG = "InputMethodUtil";

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // The decor view carries the window's token, so the keyboard still hides when no view is
        // focused.
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 puts no restriction on the hide, so the keyboard goes away however it was
            // opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToast(final String text) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on any activity still
                // being alive.
                Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void logError(String message) {
        Logger.error(TAG, 1, message);
    }

    /**
     * A numeric key of a resource list; Integer.MIN_VALUE when the key is not a number.
     */
    public static int parseId(String key) {
        try {
            // Catching RuntimeException covers both a null key and NumberFormatException. Example:
            // " 42 " gives 42, while "abc" or "3.5" gives Integer.MIN_VALUE, which is
            // distinguishable from every real id except MIN_VALUE itself.
            return Integer.parseInt(key.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * A number given as text, 0 when it is not one.
     */
    public static int parseInt(String value) {
        try {
            // Parses exactly as parseId but returns 0 on failure, so failure looks like a literal
            // "0"; null, "" and the overflowing "99999999999" all give 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String byteStringToString(ByteString value) {
        // Null maps to "", so callers never receive null.
        return value == null ? "" : value.toStringUtf8();
    }
}
