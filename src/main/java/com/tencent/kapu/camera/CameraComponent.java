/*
 * Declares how a screen drives its camera: attach gives it the context, root view and callback,
 * and the rest passes on the screen's lifecycle steps, configuration changes and back and key
 * events.
 */
package com.tencent.kapu.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.kapu.activity.camera.CameraCallback;

/** The camera as a screen drives it: attached to a root view, then the screen's lifecycle and keys. */
public interface CameraComponent {

    void attach(Context context, View rootView, CameraCallback callback);

    void onCreate();

    void onStart();

    void onResume();

    void startPreview();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);
}
