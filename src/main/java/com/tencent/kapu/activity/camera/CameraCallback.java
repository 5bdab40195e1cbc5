/*
 * Two queries set up the camera, and two callbacks report its events and the paths of saved media.
 */
package com.tencent.kapu.activity.camera;

/**
 * What a camera screen tells the camera (its type and capture mode) and hears from it (events,
 * the path of a saved photo or video).
 */
public interface CameraCallback {

    int getCameraType();

    int getCaptureMode();

    void onCameraEvent(String event);

    void onMediaPathSaved(String path);
}
