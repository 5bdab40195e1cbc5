/*
 * Callbacks that the capture-button layout and the preview UI make into the camera controller,
 * adding preview lifecycle, touch, zoom and state access to
 * CameraCaptureButtonLayout.CaptureListener.
 */
package com.tencent.kapu.camera;

import android.view.View;

import com.tencent.kapu.view.CameraCaptureButtonLayout;

/** What the preview UI asks of the camera controller: its state, the preview surface, taps, zoom and captures. */
public interface CaptureButtonListener extends CameraCaptureButtonLayout.CaptureListener {

    /**
     * State values are plain ints whose meaning the implementing controller defines.
     */
    int getCameraState();

    void setCameraState(int state);

    /** True when the camera is idle, so the screen may be left. */
    boolean isCameraIdle();

    void onPreviewUiReady();

    void onPreviewUiDestroyed();

    void onPreviewSizeChanged(int width, int height);

    void onPreviewTouch(View view, int x, int y);

    /** Returns the zoom the camera took. */
    int applyZoom(int zoomValue);

    /** A taken picture or video was discarded: the preview starts again. */
    void onBackPressedHandled();

    void stopPreview();
}
