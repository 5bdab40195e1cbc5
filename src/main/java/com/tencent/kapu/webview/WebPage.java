/*
 * Only attach and onProgress do work; the other lifecycle hooks are empty. attach adds a 2dp
 * horizontal bar with a maximum of 100 once, and onProgress sets its value, hiding it at 100 or
 * more.
 */
package com.tencent.kapu.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.hybrid.ui.Page;
import com.tencent.util.DisplayUtil;

/** The page's loading bar: shown over the top of the content while the page loads. */
public class WebPage implements Page {
    private ProgressBar progressBar;

    @Override
    public void attach(Activity act, ViewGroup parent, Intent intent) {
        // Guarded, so a second attach adds no second bar; the bar stays in the first parent.
        if (progressBar == null) {
            progressBar = new ProgressBar(act, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            // FrameLayout params with default gravity place the bar at the parent's top-left
            // across its full width.
            parent.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(act, 2.0F)));
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onScroll(float distance) {
    }

    @Override
    public void onProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // A later value below 100 shows the bar again.
            progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
    }
}
