/*
 * Root FrameLayout of the camera screen that writes debug logs before and after attaching to and
 * detaching from a window, leaving layout and drawing to FrameLayout.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.kapu.camera.util.CameraLog;

/**
 * 照相模块的根Layout
 */
public class CameraRootView extends FrameLayout {

    private static final String LOG_TAG = "CameraRootView";

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        CameraLog.debug(LOG_TAG, "[onAttachedToWindow] + BEGIN");
        super.onAttachedToWindow();
        CameraLog.debug(LOG_TAG, "[onAttachedToWindow] + END");
    }

    @Override
    public void onDetachedFromWindow() {
        CameraLog.debug(LOG_TAG, "[onDetachedFromWindow] + BEGIN");
        super.onDetachedFromWindow();
        CameraLog.debug(LOG_TAG, "[onDetachedFromWindow] + END");
    }
}
