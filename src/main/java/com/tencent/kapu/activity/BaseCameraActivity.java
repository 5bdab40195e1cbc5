/*
 * Base activity that owns one camera controller and forwards the activity lifecycle to it once
 * initCameraView has created it. Until then, every lifecycle hook skips the controller. The
 * controller gets this activity as both host and CameraCallback; subclasses override the type,
 * mode, event and saved-path hooks.
 */
package com.tencent.kapu.activity;

import android.view.ViewGroup;

import com.tencent.kapu.activity.camera.CameraCallback;
import com.tencent.kapu.camera.CameraController;

/**
 * A screen with the camera's preview: initCameraView puts the camera into a container, and the
 * screen's lifecycle drives it; a saved photo reaches onMediaPathSaved.
 */
public class BaseCameraActivity extends BaseActivity implements CameraCallback {

    protected CameraController cameraController;

    /**
     * The controller's onCreate is called here because this class does not forward the activity's
     * onCreate. Each call makes a new controller and replaces the field.
     */
    protected void initCameraView(ViewGroup container) {
        cameraController = new CameraController();
        cameraController.attach(this, container, this);
        cameraController.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cameraController != null) {
            cameraController.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraController != null) {
            cameraController.onResume();
            // The preview restarts on every resume, right after the controller's own onResume.
            cameraController.startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The controller is paused before super.onPause, the reverse of the order used on resume.
        // Stop and destroy follow the same order.
        if (cameraController != null) {
            cameraController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (cameraController != null) {
            cameraController.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (cameraController != null) {
            cameraController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public int getCameraType() {
        return 1;
    }

    @Override
    public int getCaptureMode() {
        return 1;
    }

    @Override
    public void onCameraEvent(String event) {
    }

    @Override
    public void onMediaPathSaved(String path) {
    }
}
