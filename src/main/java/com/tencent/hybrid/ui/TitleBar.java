/*
 * Contract for a page title bar, which also takes results through the inherited onResult.
 * HybridFragment initialises it, binds the WebView, adds getView to the container, offsets the
 * content by getHeight, and forwards start, resume, pause, hide, show and destroy to it.
 */
package com.tencent.hybrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.webview.WebViewUtils;

public interface TitleBar extends WebViewUtils.ResultListener {
    public View getView();

    public int getType();

    public int getHeight();

    public boolean isOverlay();

    public void init(Activity act, Intent intent, View.OnClickListener l);

    public void bindPage(HybridWebView page);

    public void onStart();

    public void onLayout(int l, int t, int r, int b, View titleBar);

    public void updateIntent(Intent intent, String url);

    public void onResume();

    public void onPause();

    /**
     * HybridFragment passes true when the page becomes visible.
     */
    public void setShown(boolean show);

    public void onHide();

    public void onDestroy();

    public void refresh();
}
