/*
 * Scales a video's size by a single factor so that it fits inside the box with its aspect ratio
 * kept, and sets that size on the view's layout params.
 */
package com.tencent.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fits a video into its surface's box without stretching it.
 */
public class VideoViewUtils {
    public static void adjustSurfaceSize(View surfaceView, int boxWidth, int boxHeight, int videoWidth, int videoHeight) {
        // Any non-positive size leaves the view as it was.
        if (videoWidth <= 0 || videoHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        // The smaller ratio bounds both sides: a 1920x1080 video in a 1080x1920 box gets 0.5625,
        // which gives 1080x608. The view must already have layout params.
        float scale = Math.min((float) boxWidth / videoWidth, (float) boxHeight / videoHeight);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        surfaceView.setLayoutParams(params);
    }
}
