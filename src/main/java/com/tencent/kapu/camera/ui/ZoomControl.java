/*
 * Overlay that turns pinch scale factors into zoom-index steps and shows the current ratio as text
 * while a pinch lasts. GestureHandler calls onScaleBegin, onScale and onScaleEnd in that order.
 * The listener hears only the index; the ratio text changes only through setZoomRatio.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** The zoom of a pinch: it steps the zoom index and shows the ratio (x1.0 ...) while zooming. */
public class ZoomControl extends BaseOverlay {

    public interface ZoomChangeListener {
        void onZoomValueChanged(int index);

        void onZoomStart();

        void onZoomEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ZoomChangeListener listener;
    private int zoomMax;
    private int zoomIndex;
    /**
     * In hundredths, so 100 shows as x1.0.
     */
    private int zoomRatio = 100;
    private float scale = 1f;

    public ZoomControl(Context context) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnZoomChangeListener(ZoomChangeListener listener) {
        this.listener = listener;
    }

    public void setZoomMax(int zoomMax) {
        this.zoomMax = zoomMax;
    }

    public void setZoomIndex(int index) {
        zoomIndex = index;
    }

    /** The ratio in hundredths, as the camera lists it. */
    public void setZoomRatio(int ratio) {
        zoomRatio = ratio;
        requestRedraw();
    }

    public boolean onScaleBegin() {
        if (listener == null) {
            return false;
        }
        // Each pinch starts from a neutral scale, so movement from an earlier pinch does not carry
        // over.
        scale = 1f;
        listener.onZoomStart();
        setVisible(true);
        return true;
    }

    /** Each 10% of pinch moves the zoom index one step. */
    public void onScale(float factor) {
        scale *= factor;
        // For example, factors 1.05 then 1.05 give 1.1025, which is one step in; a shrink to 0.89
        // gives -1.1, truncated to one step out. The scale then resets, so each further step needs
        // another 10% of movement.
        int steps = (int) ((scale - 1f) * 10);
        if (steps != 0) {
            scale = 1f;
            // Clamped to 0..zoomMax; at a limit the index stays the same and nothing is reported.
            // With no listener set, the index is not updated.
            int index = Math.max(0, Math.min(zoomMax, zoomIndex + steps));
            if (index != zoomIndex && listener != null) {
                zoomIndex = index;
                listener.onZoomValueChanged(index);
            }
        }
    }

    public void onScaleEnd() {
        setVisible(false);
        if (listener != null) {
            listener.onZoomEnd();
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Integer arithmetic, so 235 shows as "x2.3" with the last digit dropped; the text is
        // centred horizontally, with its baseline at the overlay's vertical middle.
        canvas.drawText("x" + zoomRatio / 100 + "." + zoomRatio / 10 % 10, (left + right) / 2f,
                (top + bottom) / 2f, paint);
    }
}
