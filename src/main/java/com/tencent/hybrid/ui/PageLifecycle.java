/*
 * HybridFragment calls attach in setupLayout and bindPage when the WebView is inserted, and calls
 * onStart and onStop from onResume and onPause.
 */
package com.tencent.hybrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.tencent.hybrid.webview.HybridWebView;

/**
 * 页面生命周期监听器
 */
public interface PageLifecycle {

    public void attach(Activity act, ViewGroup parent, Intent intent);

    public void bindPage(HybridWebView page);

    public void onSizeChanged(int w,int h);

    public void onStart();

    public void onStop();
}
