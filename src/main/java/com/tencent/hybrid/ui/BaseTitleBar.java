/*
 * Base TitleBar that does nothing. It keeps the type given to the constructor, the activity from
 * init and the page from bindPage, and reports zero height and no overlay. Because of that,
 * HybridFragment adds it without shifting the content area. Every lifecycle, layout, result and
 * refresh callback is empty.
 */
package com.tencent.hybrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.hybrid.webview.HybridWebView;

public class BaseTitleBar implements TitleBar {
    protected Activity activity;
    protected int type;
    protected HybridWebView page;
    protected View view;

    public BaseTitleBar(int type) {
        this.type = type;
    }

    @Override
    public View getView() {
        // While no view has been set, each call builds a new empty View on the stored activity, so
        // two calls return different instances.
        if (view == null) {
            return new View(activity);
        }
        return view;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void init(Activity act, Intent intent, View.OnClickListener l) {
        // The Intent and the click listener are ignored; only the activity is stored.
        this.activity = act;
    }

    @Override
    public void bindPage(HybridWebView page) {
        this.page = page;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLayout(int l, int t, int r, int b, View layout) {

    }

    @Override
    public void updateIntent(Intent intent, String url) {

    }

    @Override
    public void onResult(String json) {

    }

    /**
     * HybridFragment passes true when the page becomes visible.
     */
    @Override
    public void setShown(boolean hidden) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void refresh() {

    }
}
