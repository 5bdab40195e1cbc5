/*
 * Declares the hooks a camera screen module implements: setup through init with a context, root
 * view and host; the create, start, resume, pause, stop, restart and destroy lifecycle;
 * configuration changes; and key down and up events.
 */
package com.tencent.kapu.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.kapu.activity.host.ModuleHost;

public abstract interface CameraModule
{
    public abstract void onCreate();

    public abstract void init(Context paramContext, View paramView, ModuleHost paramModuleHost);

    public abstract void onConfigurationChanged(Configuration paramConfiguration);

    public abstract boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent);

    public abstract void onStart();

    public abstract boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRestart();
}
