/*
 * Static helper that closes an activity together with the activities below it that share its
 * affinity; a null activity is ignored.
 */
package com.tencent.kapu.utils;

import android.app.Activity;

/**
 * Leaving the app from a screen that has nothing to go back to.
 */
public final class AppExitHelper {

    private AppExitHelper() {
    }

    /** Closes activity and every screen of the app below it in its task. */
    public static void exitApp(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
