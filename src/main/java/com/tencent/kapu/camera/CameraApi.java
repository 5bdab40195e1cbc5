package com.tencent.kapu.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * Camera abstraction in which each callback receives the CameraProxy that raised it, so one
 * callback object can serve several cameras.
 */
public abstract interface CameraApi
{
    public static abstract interface AutoFocusCallback
    {
        public abstract void onAutoFocus(boolean paramBoolean, CameraApi.CameraProxy paramCameraProxy);
    }

    public static abstract interface AutoFocusMoveCallback
    {
        public abstract void onAutoFocusMoving(boolean paramBoolean, CameraApi.CameraProxy paramCameraProxy);
    }

    /**
     * Wraps one camera device. Most methods mirror android.hardware.Camera operations, and the
     * callback setters also take a Handler.
     */
    public static abstract interface CameraProxy
    {
        public abstract void setAutoFocusCallback(Handler paramHandler, CameraApi.AutoFocusCallback paramAutoFocusCallback);

        /**
         * The auto-focus-move callback needs API 16 or later.
         */
        @TargetApi(16)
        public abstract void setAutoFocusMoveCallback(Handler paramHandler, CameraApi.AutoFocusMoveCallback paramAutoFocusMoveCallback);

        public abstract void setDisplayOrientation(int paramInt);

        public abstract void setErrorCallback(Camera.ErrorCallback paramErrorCallback);

        public abstract void setFaceDetectionCallback(Handler paramHandler, CameraApi.FaceDetectionCallback paramFaceDetectionCallback);

        public abstract void setParameters(Camera.Parameters paramParameters);

        public abstract void setPreviewCallback(Handler paramHandler, CameraApi.PreviewCallback paramPreviewCallback);

        public abstract void setPreviewDisplay(SurfaceHolder paramSurfaceHolder);

        public abstract void setPreviewTexture(SurfaceTexture paramSurfaceTexture);

        public abstract void setZoomChangeListener(Camera.OnZoomChangeListener paramOnZoomChangeListener);

        public abstract void startPreview();

        public abstract void stopPreview();

        public abstract void takePicture(Handler paramHandler, CameraApi.ShutterCallback paramShutterCallback, CameraApi.PictureCallback paramPictureCallback1, CameraApi.PictureCallback paramPictureCallback2, CameraApi.PictureCallback paramPictureCallback3);

        public abstract void unlock();

        public abstract void release();

        public abstract Camera.Parameters getParameters();

        public abstract void setCallbackHolder(CameraHolder.CameraCallbackHolder holder);
    }

    public static abstract interface FaceDetectionCallback
    {
        public abstract void onFacesDetected(Camera.Face[] paramArrayOfFace, CameraApi.CameraProxy paramCameraProxy);
    }

    public static abstract interface PictureCallback
    {
        public abstract void onPictureTaken(byte[] paramArrayOfByte, CameraApi.CameraProxy paramCameraProxy);
    }

    public static abstract interface PreviewCallback
    {
        public abstract void onPreviewFrame(byte[] paramArrayOfByte, CameraApi.CameraProxy paramCameraProxy, int paramInt);
    }

    public static abstract interface ShutterCallback
    {
        public abstract void onShutter(CameraApi.CameraProxy paramCameraProxy);
    }

    /**
     * Zoom control that is attached to a camera through setZoomCallback.
     */
    public static abstract interface ZoomControl
    {
        public abstract void setRotation(int paramInt);

        public abstract void setZoom(int paramInt);

        public abstract void setZoomCallback(CameraApi.CameraProxy paramCameraProxy);
    }
}
