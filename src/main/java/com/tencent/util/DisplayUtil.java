/*
 * Stateless helpers for views and screens. The conversions read the display metrics of the given
 * context, and the keyboard helpers go through the InputMethodManager of the view's context.
 * formatTime works in the default time zone and locale. unzip streams every entry of an archive
 * into a folder and checks each entry's resolved path before writing it.
 */
package com.tencent.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Display helpers: unit conversion, screen size, text width, the soft keyboard, click intervals,
 * and the unzip of downloaded resource packages.
 */
public class DisplayUtil {
    /** Clicks closer together than this are dropped. */
    public static final long CLICK_INTERVAL = 500;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 1.5, 10.3 dp is 15.45 and gives 15, while 10.4 dp is 15.6 and gives 16.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        // No rounding here, so the result can be fractional.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int spToPx(Context context, float sp) {
        // Rounds as dpToPx does, but through the scaled density, which also follows the user's
        // font size setting.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static float getTextWidth(Context context, TextView textView) {
        // Measures the whole text as one line with the view's paint, so wrapping and padding play
        // no part.
        return textView.getPaint().measureText(textView.getText().toString());
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        // Focus comes first, since the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A page popped by the page stack takes its keyboard with it.
     */
    public static void onPagePop(Activity activity) {
        // The keyboard is hidden through whichever view has focus; with no focused view nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftInput(focus);
        }
    }

    public static boolean isIntervalElapsed(long lastClickTime, long currentClickTime) {
        // With lastClickTime 1000 and currentClickTime 1400 the gap is 400, under 500, so the
        // click is dropped; at 1500 it passes.
        return currentClickTime - lastClickTime >= CLICK_INTERVAL;
    }

    public static void checkNotNull(Object value, RuntimeException error) {
        if (value == null) {
            // Throws the caller's own exception, so each call site chooses the type and the
            // message.
            throw error;
        }
    }

    /**
     * Today's messages show the time of day, older ones the date.
     */
    public static String formatTime(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        // Same day means the same year and the same day of the year. A date in the current year
        // shows "MM-dd", and a date in any other year shows the full date.
        boolean sameDay = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        String pattern = sameDay ? "HH:mm"
                : (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd");
        // A new formatter on each call means no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Unpacks a zip file into a folder. Entries that would land outside the folder are refused.
     */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        // An existing folder is used as it is, so files already in it are kept or overwritten.
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            // The separator is appended so that a sibling folder such as "dest2" does not pass the
            // prefix check for "dest".
            String root = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // getCanonicalPath resolves ".." and links, so an entry named "../x" lands outside
                // root and stops the whole unpack. Entries written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives need not list a folder before its files, so a file's missing parents
                // are created here.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends this copy;
                    // getNextEntry then moves on to the next entry.
                    while ((n = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
