/*
 * Opens cameras through the old android.hardware.Camera API and keeps at most one open at a time,
 * as a process-wide singleton. open checks the device policy, releases any camera still open, and
 * then either hands the new camera to the callback as a CameraProxy or posts the failure to the
 * handler. The proxy passes calls straight to the Camera and routes its callbacks through a
 * CameraCallbackHolder, which runs them on the handler given with them. Camera ids come from the
 * facing search.
 */
package com.tencent.kapu.camera;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.tencent.kapu.camera.util.CameraLog;

import java.io.IOException;

/**
 * Opens the device's cameras (android.hardware.Camera) and hands each one on as a CameraProxy.
 * An open reports to the controller's CameraOpenCallback: onCameraOpenAvailable with the opened camera,
 * onCameraDisabled when the device policy disables the camera; a failed open posts message 3 to the
 * controller's handler.
 */
public class CameraHolder {

    private static final String TAG = "CameraHolder";
    /**
     * What the handler receives when Camera.open fails.
     */
    private static final int MSG_OPEN_FAILED = 0x03;
    private static CameraHolder instance;

    private int currentCameraId = -1;
    private CameraProxyImpl openProxy;

    /**
     * Created lazily on first use; synchronized so that two threads can't create two instances.
     */
    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public Camera.CameraInfo[] getCameraInfo() {
        // Asks each camera index for its info, so the array index is the camera id.
        Camera.CameraInfo[] infos = new Camera.CameraInfo[Camera.getNumberOfCameras()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, infos[i]);
        }
        return infos;
    }

    /**
     * Returns the first camera id with the facing given, or -1 when there is none.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo[] all = getCameraInfo();
        for (int i = 0; i < all.length; i++) {
            if (all[i].facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontCamera() {
        return getFrontCameraId() >= 0;
    }

    public boolean hasBackCamera() {
        return getBackCameraId() >= 0;
    }

    public int getCurrentCameraId() {
        return currentCameraId;
    }

    /** A camera left open by an earlier screen or facing is released first. */
    public void open(Activity activity, Handler handler, int cameraId, CameraApi.CameraOpenCallback callback) {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A disabled camera is reported through the callback before any open camera is touched, so
        // one that is already open stays open.
        if (dpm != null && dpm.getCameraDisabled(null)) {
            callback.onCameraDisabled(cameraId);
            return;
        }
        if (openProxy != null) {
            // The old proxy's release clears openProxy, since it is still the open one.
            openProxy.release();
        }
        try {
            openProxy = new CameraProxyImpl(Camera.open(cameraId));
            // The current id changes only after a successful open; on failure it keeps its earlier
            // value.
            currentCameraId = cameraId;
        } catch (RuntimeException e) {
            CameraLog.error(TAG, "open camera " + cameraId + " failed: " + e);
            openProxy = null;
            // On failure the open callback is not called at all; only this message reports it.
            handler.sendEmptyMessage(MSG_OPEN_FAILED);
            return;
        }
        callback.onCameraOpenAvailable(openProxy);
    }

    /**
     * Delivers the camera's callbacks on the handler that was given with them, after the call that
     * asked for them has returned, as a device does.
     */
    public static class CameraCallbackHolder {
        void deliver(Handler handler, Runnable callback) {
            // With no handler, the callback runs at once on the thread the camera delivered it on.
            if (handler == null) {
                callback.run();
            } else {
                handler.post(callback);
            }
        }
    }

    /**
     * One open camera. The names follow what the controller means by them: setAutoFocusMoveCallback
     * runs one autofocus and reports its result, setAutoFocusCallback hears the continuous focus
     * moves, unlock cancels a running autofocus; release frees the camera.
     */
    private class CameraProxyImpl implements CameraApi.CameraProxy {
        private Camera camera;
        /**
         * Replaceable through setCallbackHolder; each callback reads this field when it fires, so
         * the holder in place at that time delivers it.
         */
        private CameraCallbackHolder holder = new CameraCallbackHolder();

        CameraProxyImpl(Camera camera) {
            this.camera = camera;
        }

        @Override
        public void setCallbackHolder(CameraCallbackHolder holder) {
            this.holder = holder;
        }

        @Override
        public void setAutoFocusCallback(final Handler handler, final CameraApi.AutoFocusCallback callback) {
            // A null callback clears the camera's focus-move callback; otherwise each move start
            // or end is passed on as the boolean.
            camera.setAutoFocusMoveCallback(callback == null ? null : new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(final boolean start, Camera c) {
                    holder.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onAutoFocus(start, CameraProxyImpl.this);
                        }
                    });
                }
            });
        }

        @Override
        public void setAutoFocusMoveCallback(final Handler handler, final CameraApi.AutoFocusMoveCallback callback) {
            // This starts one autofocus at once, and the callback gets its success as the boolean
            // argument. The callback is not checked for null here.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(final boolean success, Camera c) {
                    holder.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onAutoFocusMoving(success, CameraProxyImpl.this);
                        }
                    });
                }
            });
        }

        @Override
        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        @Override
        public void setErrorCallback(Camera.ErrorCallback callback) {
            camera.setErrorCallback(callback);
        }

        @Override
        public void setFaceDetectionCallback(final Handler handler, final CameraApi.FaceDetectionCallback callback) {
            // A null callback clears the camera's face listener.
            camera.setFaceDetectionListener(callback == null ? null : new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(final Camera.Face[] faces, Camera c) {
                    holder.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFacesDetected(faces, CameraProxyImpl.this);
                        }
                    });
                }
            });
        }

        @Override
        public void setParameters(Camera.Parameters params) {
            camera.setParameters(params);
        }

        @Override
        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        @Override
        public void setPreviewCallback(final Handler handler, final CameraApi.PreviewCallback callback) {
            camera.setPreviewCallback(callback == null ? null : new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera c) {
                    holder.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            // The third argument is always 0.
                            callback.onPreviewFrame(data, CameraProxyImpl.this, 0);
                        }
                    });
                }
            });
        }

        @Override
        public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
            // A failure is only logged and not reported to the caller, who cannot tell it from
            // success.
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                CameraLog.error(TAG, "setPreviewDisplay: " + e);
            }
        }

        @Override
        public void setPreviewTexture(SurfaceTexture texture) {
            try {
                camera.setPreviewTexture(texture);
            } catch (IOException e) {
                CameraLog.error(TAG, "setPreviewTexture: " + e);
            }
        }

        @Override
        public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
            camera.setZoomChangeListener(listener);
        }

        @Override
        public void startPreview() {
            camera.startPreview();
        }

        @Override
        public void stopPreview() {
            camera.stopPreview();
        }

        /** The post-view picture is not asked for: few cameras give one. */
        @Override
        public void takePicture(final Handler handler, final CameraApi.ShutterCallback shutter,
                                final CameraApi.PictureCallback raw, final CameraApi.PictureCallback postView,
                                final CameraApi.PictureCallback jpeg) {
            // Camera.takePicture's three-callback form takes shutter, raw and JPEG, so postView is
            // never passed to the camera.
            camera.takePicture(shutter == null ? null : new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    holder.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            shutter.onShutter(CameraProxyImpl.this);
                        }
                    });
                }
            }, wrap(handler, raw), wrap(handler, jpeg));
        }

        private Camera.PictureCallback wrap(final Handler handler, final CameraApi.PictureCallback callback) {
            // A null callback becomes a null camera callback, so the camera skips that stage.
            if (callback == null) {
                return null;
            }
            return new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera c) {
                    holder.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onPictureTaken(data, CameraProxyImpl.this);
                        }
                    });
                }
            };
        }

        @Override
        public void unlock() {
            camera.cancelAutoFocus();
        }

        @Override
        public void release() {
            if (camera != null) {
                camera.release();
                // openProxy is cleared only when this proxy is still the open one, so releasing an
                // older proxy leaves a newer open camera in place.
                if (openProxy == this) {
                    openProxy = null;
                }
            }
        }
    }
}
