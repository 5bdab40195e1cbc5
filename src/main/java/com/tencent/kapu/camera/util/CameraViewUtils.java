/*
 * Runs the camera screen's flash effect on a view: it is made visible, fades from full to zero
 * opacity over 300 ms, and is then hidden.
 */
package com.tencent.kapu.camera.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/** View effects of the camera screen. */
public class CameraViewUtils {

    /** The white overlay shows and fades out, like a flash. */
    public static void playFlash(View flashOverlay) {
        if (flashOverlay == null) {
            return;
        }
        AlphaAnimation flash = new AlphaAnimation(1f, 0f);
        flash.setDuration(300);
        flashOverlay.setVisibility(View.VISIBLE);
        flashOverlay.startAnimation(flash);
        // An AlphaAnimation without fillAfter ends by restoring full opacity, so the view is set
        // GONE after the same 300 ms to keep it from reappearing.
        flashOverlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                flashOverlay.setVisibility(View.GONE);
            }
        }, 300);
    }
}
