/*
 * Static wrappers over Camera.Parameters for flash and focus modes, plus an orientation adjustment
 * for mirrored pictures.
 */
package com.tencent.kapu.camera.compat;

import android.hardware.Camera;

import java.util.List;

/** Camera parameter and picture orientation helpers. */
public class ExifHelper {

    public static List<String> getSupportedFocusModes(Camera.Parameters params) {
        return params.getSupportedFocusModes();
    }

    public static List<String> getSupportedFlashModes(int cameraId, Camera.Parameters params) {
        return params.getSupportedFlashModes();
    }

    /** Flash off where the camera lists it. */
    public static void setDefaultFlashMode(int cameraId, Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        // A camera with no flash list, or with a list lacking "off", keeps its current flash mode.
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * A front camera's picture without an EXIF rotation is turned by the device's orientation, so
     * that it stands upright; other pictures keep theirs.
     */
    public static int adjustExifOrientation(boolean mirror, int orientation, int naturalOrientation) {
        // For example, mirror true with orientation 0 and naturalOrientation 450 gives 90. A
        // naturalOrientation of 0 or less, or any non-zero orientation, returns orientation
        // unchanged.
        if (mirror && orientation == 0 && naturalOrientation > 0) {
            return naturalOrientation % 360;
        }
        return orientation;
    }
}
