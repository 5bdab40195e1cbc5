package com.tencent.ijkplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.tencent.ijkplayer.video.StandardVideoPlayer;

/**
 * Stand-in for the ijkplayer video library's orientation helper: while enabled it turns the
 * screen with the device, and it puts the screen's orientation back when asked.
 */
public class PlayerController {

    private final Activity activity;
    private final int originalOrientation;
    private final OrientationEventListener listener;

    public PlayerController(final Activity activity, StandardVideoPlayer player) {
        this.activity = activity;
        this.originalOrientation = activity.getRequestedOrientation();
        this.listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                boolean landscape = (orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315);
                activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            listener.enable();
        } else {
            listener.disable();
        }
    }

    public void restoreOrientation() {
        activity.setRequestedOrientation(originalOrientation);
    }

    public void release() {
        listener.disable();
    }
}
