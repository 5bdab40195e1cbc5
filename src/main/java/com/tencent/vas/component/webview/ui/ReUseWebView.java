/*
 * Hands out web views from a one-slot pool: acquire takes the spare if there is one, points its
 * MutableContextWrapper at the caller's activity, and refills the slot before returning.
 */
package com.tencent.vas.component.webview.ui;

import android.app.Activity;
import android.content.MutableContextWrapper;

/** Keeps one web view made ahead of time, so a page that asks for the pool opens faster. */
public class ReUseWebView {
    private static CustomWebView sSpare;

    /** The spare web view moved onto the activity (a new one when there is none); a new spare follows. */
    public static synchronized CustomWebView acquire(Activity activity) {
        CustomWebView view = sSpare;
        sSpare = null;
        if (view == null) {
            view = new CustomWebView(new MutableContextWrapper(activity));
        } else {
            ((MutableContextWrapper) view.getContext()).setBaseContext(activity);
        }
        // A fresh spare is built on every call, wrapped around the application context rather than
        // the activity; the next acquire rebases it onto its own activity.
        sSpare = new CustomWebView(new MutableContextWrapper(activity.getApplicationContext()));
        return view;
    }
}
