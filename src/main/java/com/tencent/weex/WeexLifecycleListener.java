/*
 * Callbacks through which a Weex page host reports its lifecycle, touches, render failures and
 * render success to one listener.
 */
package com.tencent.weex;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;

/** Follows a Weex page host's lifecycle; onViewCreated may hand back another view to show. */
public interface WeexLifecycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onTouchEvent(MotionEvent event);

    void onException(WXSDKInstance instance, String errCode, String msg);

    void onRenderSuccess(WXSDKInstance instance);

    View onViewCreated(WXSDKInstance instance, View view);
}
