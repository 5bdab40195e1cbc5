/*
 * Ties a CameraController to the fragment's lifecycle. setupCamera creates the controller,
 * attaches it to the host activity and a container view with this fragment as its CameraCallback,
 * and requests permissions. Each lifecycle override then forwards to the controller after the
 * superclass call. The CameraCallback methods are empty or return fixed values for subclasses to
 * override.
 */
package com.tencent.kapu.fragment;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.tencent.kapu.activity.camera.CameraCallback;
import com.tencent.kapu.camera.CameraController;
import com.tencent.util.PermissionUtils;

public class BaseCameraFragment extends CmFragment implements CameraCallback {

    protected CameraController cameraController;

    /**
     * Must run with getActivity() non-null before any override below, since each one uses cameraController
     * without a null check.
     */
    protected void setupCamera(final ViewGroup cameraContainer) {
        if (getActivity() != null) {
            // Each call to setupCamera builds a new controller and replaces the reference held in
            // cameraController.
            cameraController = new CameraController();
            cameraController.attach(getActivity(), cameraContainer, this);
            cameraController.onCreate();

            PermissionUtils.requestPermissions(getActivity(), new int[]{3, 0, 6});
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraController.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraController.onResume();
        // The preview starts after the controller's own onResume, and this happens on every
        // resume, not only the first.
        cameraController.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraController.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraController.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraController.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cameraController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCameraEvent(String event) {

    }

    /**
     * The path of a saved photo; subclasses take it from here.
     */
    @Override
    public void onMediaPathSaved(String path) {

    }

    @Override
    public int getCameraType() {
        return 1;
    }

    @Override
    public int getCaptureMode() {
        return 1;
    }
}
