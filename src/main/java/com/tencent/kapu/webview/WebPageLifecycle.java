/*
 * Ties a hybrid web page to HybridManager's plugin registry for as long as the page lives.
 * bindPage stores the page and registers it, and onDestroy unregisters that same stored page, so
 * bindPage has to run first or onDestroy hands over a null field. The other lifecycle callbacks do
 * nothing.
 */
package com.tencent.kapu.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.tencent.hybrid.HybridManager;
import com.tencent.hybrid.ui.PageLifecycle;
import com.tencent.hybrid.webview.HybridWebView;

/** Puts the page among those that receive events sent by other pages. */
public class WebPageLifecycle implements PageLifecycle {
    /**
     * Set only by bindPage and kept so that onDestroy unregisters exactly the object that was
     * registered.
     */
    private HybridWebView page;

    @Override
    public void attach(Activity act, ViewGroup parent, Intent intent) {
    }

    @Override
    public void bindPage(HybridWebView page) {
        this.page = page;
        HybridManager.getInstance().registerPlugin(page);
    }

    @Override
    public void onSizeChanged(int w, int h) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void onDestroy() {
        HybridManager.getInstance().unregisterPlugin(page);
    }
}
