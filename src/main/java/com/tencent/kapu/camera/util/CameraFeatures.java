/*
 * Global switches for the camera pipeline, held as public mutable statics; both stay off unless
 * something sets them.
 */
package com.tencent.kapu.camera.util;

/** Switches of the camera pipeline. */
public class CameraFeatures {

    /** Continuous autofocus reports its moves to the focus manager. */
    public static boolean autoFocusMoveEnabled = false;

    /** The camera's face detection is used. */
    public static boolean faceDetectionEnabled = false;

    /** The white flash over the preview at the shutter is hidden on the front camera's screens. */
    public static boolean shouldHideFlashOverlay() {
        // Returns false in every case.
        return false;
    }
}
