package com.tencent.ijkplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

    /** 1 while the screen is landscape, else 0. */
    public int getScreenType() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /** Turns the screen to landscape, or back to portrait when it is landscape. */
    public void toggleOrientation() {
        activity.setRequestedOrientation(getScreenType() == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void restoreOrientation() {
        activity.setRequestedOrientation(originalOrientation);
    }

    public void release() {
        listener.disable();
    }
}
