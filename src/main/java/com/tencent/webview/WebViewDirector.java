/*
 * Drives a builder through its settings, web view and content view steps, in the order each step
 * needs from the one before.
 */
package com.tencent.webview;

import android.content.Intent;
import android.os.Bundle;

/** Runs a WebViewBaseBuilder's steps in order. */
public class WebViewDirector {
    private final WebViewBaseBuilder builder;

    public WebViewDirector(WebViewBaseBuilder builder) {
        this.builder = builder;
    }

    public void construct(Bundle savedInstanceState, Intent intent) {
        builder.initSettings();
        builder.buildWebView();
        builder.buildContentView();
    }
}
