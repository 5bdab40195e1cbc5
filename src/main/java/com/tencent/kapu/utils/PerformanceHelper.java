/*
 * Shows a long toast with the milliseconds between the app runtime's start time and the current
 * wall-clock time.
 */
package com.tencent.kapu.utils;

import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.KapuApp;

/**
 * Debug-screen figures about the app's start.
 */
public final class PerformanceHelper {

    private PerformanceHelper() {
    }

    /** Shows how long ago the app process started its runtime. */
    public static void showLaunchPerformance() {
        // Changing the device clock after the start skews this figure.
        long elapsed = System.currentTimeMillis() - KapuApp.getAppRuntime().getStartTime();
        Toast.makeText(BaseApplication.getContext(), "app started " + elapsed + " ms ago", Toast.LENGTH_LONG).show();
    }
}
