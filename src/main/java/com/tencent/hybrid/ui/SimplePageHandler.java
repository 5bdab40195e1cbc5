/*
 * Default Page that keeps the activity, container and Intent from attach in protected fields and
 * does nothing on start, stop, scroll, progress or destroy; subclasses override the callbacks they
 * need.
 */
package com.tencent.hybrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public class SimplePageHandler implements Page {
    protected Activity activity;
    protected Intent intent;
    protected ViewGroup container;

    @Override
    public void attach(Activity act, ViewGroup parent, Intent intent) {
        this.activity = act;
        this.container = parent;
        this.intent = intent;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onScroll(float scrollY) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onProgress(int progress) {

    }
}
