/*
 * Singleton that sends a "click" event under "basicFunction" through ReportUtils, naming the page
 * by the activity's simple class name.
 */
package com.tencent.kapu.utils;

import android.app.Activity;

/**
 * Reports a user's click on a page's main action, with the page it happened on.
 */
public class ClickTracker {
    private static final ClickTracker INSTANCE = new ClickTracker();

    public static ClickTracker getInstance() {
        return INSTANCE;
    }

    public void track(Activity activity) {
        // A null activity still sends the event, with a null page.
        String page = activity == null ? null : activity.getClass().getSimpleName();
        ReportUtils.reportCommEvent("basicFunction", null, page, null, "click", null,
                null, null, null, null, null, null);
    }
}
