/*
 * Defines the camera abstraction this package codes against. CameraProxy wraps device operations
 * expressed in android.hardware.Camera types such as parameters, error and zoom listeners, and
 * faces. The small callback interfaces return results together with that proxy rather than a raw
 * Camera. Most callback setters, and takePicture, take a Handler beside the callback. The error
 * and zoom listeners use the platform types directly.
 */
package com.tencent.kapu.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

public abstract interface CameraApi
{
    public static abstract interface AutoFocusCallback
    {
        public abstract void onAutoFocus(boolean focused, CameraApi.CameraProxy camera);
    }

    public static abstract interface AutoFocusMoveCallback
    {
        public abstract void onAutoFocusMoving(boolean start, CameraApi.CameraProxy camera);
    }

    public static abstract interface CameraProxy
    {
        public abstract void setAutoFocusCallback(Handler handler, CameraApi.AutoFocusCallback callback);

        /**
         * Annotated for API level 16; the annotation performs no version check at run time.
         */
        @TargetApi(16)
        public abstract void setAutoFocusMoveCallback(Handler handler, CameraApi.AutoFocusMoveCallback callback);

        public abstract void setDisplayOrientation(int degrees);

        public abstract void setErrorCallback(Camera.ErrorCallback callback);

        public abstract void setFaceDetectionCallback(Handler handler, CameraApi.FaceDetectionCallback callback);

        public abstract void setParameters(Camera.Parameters params);

        public abstract void setPreviewCallback(Handler handler, CameraApi.PreviewCallback callback);

        public abstract void setPreviewDisplay(SurfaceHolder surfaceHolder);

        public abstract void setPreviewTexture(SurfaceTexture texture);

        public abstract void setZoomChangeListener(Camera.OnZoomChangeListener listener);

        public abstract void startPreview();

        public abstract void stopPreview();

        /**
         * The shutter callback and three picture callbacks, for raw, post-view and JPEG data, all
         * share one Handler.
         */
        public abstract void takePicture(Handler handler, CameraApi.ShutterCallback shutter, CameraApi.PictureCallback raw, CameraApi.PictureCallback postView, CameraApi.PictureCallback jpeg);

        public abstract void unlock();

        public abstract void release();

        public abstract Camera.Parameters getParameters();

        public abstract void setCallbackHolder(CameraHolder.CameraCallbackHolder holder);
    }

    public static abstract interface FaceDetectionCallback
    {
        public abstract void onFacesDetected(Camera.Face[] faces, CameraApi.CameraProxy camera);
    }

    public static abstract interface PictureCallback
    {
        public abstract void onPictureTaken(byte[] data, CameraApi.CameraProxy camera);
    }

    public static abstract interface PreviewCallback
    {
        /**
         * Unlike the platform preview callback, each frame also carries a face count next to the
         * frame bytes.
         */
        public abstract void onPreviewFrame(byte[] data, CameraApi.CameraProxy camera, int faceCount);
    }

    public static abstract interface ShutterCallback
    {
        public abstract void onShutter(CameraApi.CameraProxy camera);
    }

    /**
     * Told how a camera open ends: opened, disabled by the device policy, or failed.
     */
    public static abstract interface CameraOpenCallback
    {
        public abstract void onDeviceOpenFailure(int cameraId);

        public abstract void onCameraDisabled(int cameraId);

        public abstract void onCameraOpenAvailable(CameraApi.CameraProxy cameraDevice);
    }
}
