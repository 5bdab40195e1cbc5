/*
 * Contract for a page's interaction handler, which is attached to an activity, container and
 * Intent and then told of start, stop, scroll distance, load progress and destruction.
 * HybridFragment calls onStart and onStop from onResume and onPause.
 */
package com.tencent.hybrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public interface Page {
    public void attach(Activity act, ViewGroup parent, Intent intent);

    public void onStart();

    public void onStop();

    public void onScroll(float distance);

    public void onProgress(int progress);

    public void onDestroy();
}
