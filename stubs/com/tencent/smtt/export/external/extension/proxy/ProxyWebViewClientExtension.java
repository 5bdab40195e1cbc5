/* Stand-in for the X5 web core (com.tencent.smtt, the maker's, not served): hands everything on to Android's own WebView, cookie manager and clients. */
package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/** Callbacks of the X5 core only; Android's WebView never calls them. */
public class ProxyWebViewClientExtension {
    public void onPrefetchResourceHit(boolean used) {
    }

    public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int errorCode) {
    }

    public Object onMiscCallBack(String method, Bundle bundle, Object o, Object o1, Object o2, Object o3) {
        return null;
    }

    public Object onMiscCallBack(String method, Bundle bundle) {
        return null;
    }

    public boolean onTouchEvent(MotionEvent event, View view) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent event, View view) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event, View view) {
        return false;
    }

    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return false;
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
    }

    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
    }

    public void computeScroll(View view) {
    }

    public void onUrlChange(String oldUrl, String newUrl) {
    }

    public void onPreloadCallback(int event, String info) {
    }
}
