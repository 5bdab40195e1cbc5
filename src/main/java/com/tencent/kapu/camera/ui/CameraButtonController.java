/*
 * Wires the camera's flash and switch image buttons to a CameraSettings object and reports user
 * changes to a CameraButtonListener. The constructor finds the buttons in the activity's view
 * tree, then bindCameraParameters shows each button only if the settings support it, sets its icon
 * and installs a click handler. Each handler ignores clicks while the camera is unavailable, reads
 * the new state back from the settings, refreshes the icon and notifies the listener.
 */
package com.tencent.kapu.camera.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.tencent.kapu.R;
import com.tencent.kapu.camera.settings.CameraSettings;
import com.tencent.kapu.camera.util.CameraAvailability;
import com.tencent.kapu.camera.util.CameraLog;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

/**
 * 设置按钮
 */
public class CameraButtonController {

    private static String LOG_TAG = "";

    private ImageView switchButton;
    private ImageView flashButton;

    private CameraButtonListener listener;

    public interface CameraButtonListener {
        public void onCameraIdChanged(int cameraId);

        public void onFlashModeChanged(String flashMode);
    }

    public CameraButtonController(Activity activity, CameraButtonListener listener) {
        // Looks up ids in the activity's current content view, so that layout must already be set;
        // otherwise findViewById yields null and the visibility setters skip the button.
        switchButton = (ImageView) activity.findViewById(R.id.switch_btn);
        flashButton = (ImageView) activity.findViewById(R.id.flash_btn);
        this.listener = listener;
    }

    public void bindCameraParameters(final CameraSettings settings) {

        if (settings.isFlashSupported()) {
            int rResourceId = settings.getFlashIconRes();
            flashButton.setImageResource(rResourceId);
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every exit from the handler, including the early return below, pairs this
                    // enter call with onClickEventExit.
                    QAPMActionInstrumentation.onClickEventEnter(v, this);

                    if(!CameraAvailability.isAvailable()) {
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // The mode index is only logged; the mode string and icon are read from the
                    // settings, and the string goes to the listener.
                    int flashModeIndex = settings.getFlashModeIndex();

                    CameraLog.info(LOG_TAG, "flashModeIndex = " + flashModeIndex);

                    String flashParameterString = settings.getFlashMode();
                    int flashIcon = settings.getFlashIconRes();
                    CameraLog.info(LOG_TAG, "flashMode = " + flashParameterString);
                    flashButton.setImageResource(flashIcon);
                    listener.onFlashModeChanged(flashParameterString);

                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            setFlashVisible(true);
        } else {
            setFlashVisible(false);
        }

        if (settings.isSwitchSupported()) {


            int iResourceId = settings.getSwitchIconRes();

            switchButton.setImageResource(iResourceId);

            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    QAPMActionInstrumentation.onClickEventEnter(v, this);

                    if(!CameraAvailability.isAvailable()) {
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // Toggles between ids 1 and 0: a back-facing id (0) becomes 1, and any other
                    // value becomes 0, so id 1 becomes 0. The log below prints the id from before
                    // the toggle.
                    int cameraId = settings.getCameraId();
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        settings.setCameraId(1);
                    } else {
                        settings.setCameraId(0);
                    }

                    CameraLog.info(LOG_TAG, "cameraId = " + cameraId);
                    // Re-reads the id from the settings so the listener receives the value the
                    // settings hold after the toggle.
                    int cameraIdParameter = settings.getCameraId();
                    int iResourceId = settings.getSwitchIconRes();
                    switchButton.setImageResource(iResourceId);
                    listener.onCameraIdChanged(cameraIdParameter);

                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            setSwitchVisible(true);
        } else {
            setSwitchVisible(false);
        }
    }

    public void setSwitchVisible(boolean visible) {
        if (switchButton != null) {
            if (visible) {
                switchButton.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so a hidden button takes no layout space.
                switchButton.setVisibility(View.GONE);
            }
        }
    }

    public  void setFlashVisible(boolean visible) {
        if (flashButton != null) {
            if (visible) {
                flashButton.setVisibility(View.VISIBLE);
            } else {
                flashButton.setVisibility(View.GONE);
            }
        }
    }

}
