/*
 * Stateless static helpers for the android.hardware.Camera API: support checks over
 * Camera.Parameters, choice of preview and picture sizes, display and JPEG rotation arithmetic,
 * the matrix from driver coordinates to the preview, and small conversions. The rotation helpers
 * call Camera.getCameraInfo for the given id on every call.
 */
package com.tencent.kapu.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** What the camera supports and the geometry of its preview and pictures. */
public class CameraAvailability {

    /** A camera is there to use. */
    public static boolean isAvailable() {
        return Camera.getNumberOfCameras() > 0;
    }

    public static void addToGallery(Context context, Uri uri) {
        // Sends a broadcast with the new-picture action and the URI as its data.
        context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
    }

    public static boolean isSupported(String value, List<String> supported) {
        // A null list counts as unsupported for every value.
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static boolean isSupportedSceneMode(String value, List<String> supported) {
        return isSupported(value, supported);
    }

    public static boolean isSupportedFlashMode(String value, List<String> supported) {
        return isSupported(value, supported);
    }

    public static boolean isFocusAreaSupported(Camera.Parameters params) {
        // Touch focus needs both at least one focus area and the auto focus mode.
        return params.getMaxNumFocusAreas() > 0 && isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                params.getSupportedFocusModes());
    }

    public static boolean isMeteringAreaSupported(Camera.Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isAutoExposureLockSupported(Camera.Parameters params) {
        return params.isAutoExposureLockSupported();
    }

    public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params) {
        return params.isAutoWhiteBalanceLockSupported();
    }

    /** The widest range the camera lists (min, max), or null. */
    public static int[] getSupportedFpsRange(Camera.Parameters params) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        // Takes the last entry of the camera's list, so the result depends on the order in which
        // the camera reports its ranges.
        return ranges.get(ranges.size() - 1);
    }

    public static Point getScreenSize(Activity activity, Point size) {
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void readDisplaySize(Activity activity, Point size) {
        getScreenSize(activity, size);
    }

    public static void getDisplaySize(Activity activity, Point size) {
        getScreenSize(activity, size);
    }

    /** The size nearest the ratio (longer side / shorter side), the largest of equals. */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double ratio) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The aspect is the longer side over the shorter, so portrait and landscape sizes
            // compare alike; max(1, ...) keeps a zero side from dividing by zero.
            double diff = Math.abs((double) Math.max(size.width, size.height)
                    / Math.max(1, Math.min(size.width, size.height)) - ratio);
            // Diffs within 0.01 count as equal, and then the larger area wins. For example, with
            // ratio 16/9, 1280x720 and 1920x1080 both differ by 0, so 1920x1080 is kept; 1440x1080
            // differs by about 0.44 and loses.
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                // Keeping the smaller diff means later ties are judged against the closest ratio
                // seen so far, not against the size just replaced.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    public static Camera.Size getOptimalPictureSize(Activity activity, List<Camera.Size> sizes, double ratio) {
        return getOptimalPreviewSize(activity, sizes, ratio);
    }

    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is negated. For example, a front sensor at
            // 270 with the display at 90 gives 0, and a back sensor at 90 with the display at 0
            // gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The picture's rotation for the device's orientation (0 when it is unknown). */
    public static int getJpegRotation(int cameraId, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // When the device orientation is unknown, the sensor's own orientation is returned.
            return info.orientation;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with the device at 90 gives 180, and a back
            // sensor at 90 with the device at 90 also gives 180.
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    /** Rounds to a multiple of 90, keeping the current one within 50 degrees of it. */
    public static int roundOrientation(int orientation, int current) {
        // Any reading replaces an unknown current value at once.
        boolean change = current == OrientationEventListener.ORIENTATION_UNKNOWN;
        if (!change) {
            int dist = Math.abs(orientation - current);
            dist = Math.min(dist, 360 - dist);
            // The 50-degree threshold leaves a band around each 45-degree boundary where the
            // result does not flip. For example, with current 90 a reading of 130 is 40 away and
            // keeps 90, while 140 is 50 away and becomes 180; a reading of 350 against current 0
            // is only 10 away.
            change = dist >= 45 + 5;
        }
        // Adding 45 before the integer division rounds to the nearest quarter turn, so 350 becomes
        // 360, which the modulo turns into 0.
        return change ? ((orientation + 45) / 90 * 90) % 360 : current;
    }

    public static String formatTitle(long time) {
        // Locale.US keeps the digits ASCII; the time is formatted in the device's default time
        // zone.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /** Maps the camera's driver space (-1000..1000) onto the preview rect. */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, Rect previewRect) {
        // Order matters: mirror first, then rotate, then stretch the -1000..1000 square onto the
        // preview rect, so -1000 maps to one edge and 1000 to the other.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        RectF driver = new RectF(-1000, -1000, 1000, 1000);
        Matrix mapping = new Matrix();
        mapping.setRectToRect(driver, new RectF(previewRect), Matrix.ScaleToFit.FILL);
        matrix.postConcat(mapping);
    }

    public static int clamp(int x, int min, int max) {
        // When min exceeds max, the result is max.
        return x > max ? max : (x < min ? min : x);
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        // Each edge is rounded on its own, so the width can differ by one from the rounded float
        // width.
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }
}
