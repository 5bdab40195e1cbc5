/*
 * Overlay that draws a white ring at the last tapped point. setPosition moves it and makes it
 * visible, and setZooming suppresses drawing during a pinch without changing its visibility.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A ring where the preview was tapped to focus; hidden while zooming. */
public class FocusIndicator extends BaseOverlay {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int x;
    private int y;
    private boolean zooming;

    public FocusIndicator(Context context) {
        // The radius is 30dp, so 90 pixels at a density of 3; the stroke is a tenth of that.
        radius = 30 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 10);
        paint.setColor(Color.WHITE);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        setVisible(true);
    }

    public void setZooming(boolean zooming) {
        this.zooming = zooming;
        requestRedraw();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!zooming) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
