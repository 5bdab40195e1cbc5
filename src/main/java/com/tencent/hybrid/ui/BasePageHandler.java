/*
 * Default PageLifecycle that keeps the activity, container and Intent from attach and the WebView
 * from bindPage in protected fields for subclasses; its start, stop and size callbacks do nothing.
 */
package com.tencent.hybrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.tencent.hybrid.webview.HybridWebView;

public class BasePageHandler implements PageLifecycle {
    protected Activity activity;
    protected Intent intent;
    protected HybridWebView page;
    protected ViewGroup container;

    @Override
    public void attach(Activity act, ViewGroup parent, Intent intent) {
        this.activity = act;
        this.container = parent;
        this.intent = intent;
    }

    @Override
    public void bindPage(HybridWebView page) {
        this.page = page;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSizeChanged(int w, int h) {

    }
}
