/*
 * Per-screen camera configuration. It picks a default camera from the screen's camera type and the
 * cameras CameraHolder reports, keeps the chosen id and its Camera.Parameters, and stores the
 * flash mode as an index in private preferences. The flash mode, its icon and the cycle in
 * getFlashModeIndex all read the same "flash_mode" key, so they agree after each press.
 * setParameters must be called before isFlashSupported can return true.
 */
package com.tencent.kapu.camera.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.camera.CameraCallback;
import com.tencent.kapu.camera.CameraHolder;

import java.util.List;

/**
 * The camera chosen and its flash and focus modes. The flash mode is kept in the preferences;
 * a screen's camera type picks the first camera (2 front, 3 back).
 */
public class CameraSettings {

    /**
     * A public mutable static shared by every instance; CameraSettings itself never reads it.
     */
    public static boolean disableZoom = false;

    /**
     * Indexed by the stored flash index; FLASH_ICONS must keep the same order and length, so that
     * one index names both a mode and its icon.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON};
    private static final int[] FLASH_ICONS = {R.drawable.camera_flash_off, R.drawable.camera_flash_auto,
            R.drawable.camera_flash_on};

    private final SharedPreferences prefs;
    private final CameraCallback callback;
    private int cameraId;
    private Camera.Parameters parameters;

    public CameraSettings(Activity activity, CameraCallback callback) {
        this.prefs = activity.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
        this.callback = callback;
    }

    public int getDefaultCameraId() {
        CameraHolder holder = CameraHolder.getInstance();
        // Only camera type 2 with a front camera present picks the front camera; every other case
        // takes the back camera, or id 0 when there is none.
        if (callback != null && callback.getCameraType() == 2 && holder.hasFrontCamera()) {
            return holder.getFrontCameraId();
        }
        return holder.hasBackCamera() ? holder.getBackCameraId() : 0;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Always continuous-picture focus, whatever the camera supports.
     */
    public String getFocusMode() {
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    }

    public boolean isFlashSupported() {
        // Flash counts as unsupported before setParameters is called, when the camera lists no
        // flash modes, and when the list lacks "on" even if it has "off" or "auto".
        List<String> modes = parameters == null ? null : parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    public boolean isSwitchSupported() {
        return CameraHolder.getInstance().hasFrontCamera() && CameraHolder.getInstance().hasBackCamera();
    }

    public String getFlashMode() {
        return FLASH_MODES[prefs.getInt("flash_mode", 0)];
    }

    /** A press of the flash button: the next flash mode is chosen and its index returned. */
    public int getFlashModeIndex() {
        // Cycles 0 (off) to 1 (auto) to 2 (on) and back to 0; apply writes to disk asynchronously,
        // but later reads of prefs see the new index at once.
        int index = (prefs.getInt("flash_mode", 0) + 1) % FLASH_MODES.length;
        prefs.edit().putInt("flash_mode", index).apply();
        return index;
    }

    public int getFlashIconRes() {
        return FLASH_ICONS[prefs.getInt("flash_mode", 0)];
    }

    public int getSwitchIconRes() {
        return R.drawable.camera_switch;
    }
}
