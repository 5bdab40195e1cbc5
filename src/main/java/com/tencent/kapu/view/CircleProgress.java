/*
 * Draws a circular progress indicator over an ImageView: a full-circle track with a clockwise arc
 * from 12 o'clock whose sweep is proportional to progress from 0 to 100. Colours and alphas are
 * set as percentages and turned into paint alpha at draw time.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.kapu.R;

public class CircleProgress extends ImageView {

    int strokeWidthPx;
    float density;

    int bgColor;
    int fgColor;
    int shadowColor;
    /**
     * Alphas are percentages from 0 to 100, scaled to 0 to 255 in onDraw.
     */
    int bgAlpha, fgAlpha;
    int viewWidth, viewHeight;
    float progress;

    Paint paint;

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;

        bgColor = getResources().getColor(R.color.circle_progerss_bg);
        fgColor = getResources().getColor(R.color.circle_progerss_fg);
        bgAlpha = 20;
        fgAlpha = 100;
        shadowColor = getResources().getColor(R.color.circle_progerss_shadow);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();

        paint.setColor(bgColor);
        paint.setAlpha(bgAlpha * 255 / 100);
        paint.setShadowLayer(9, 0, 0, shadowColor);
        // The oval is inset by half the stroke so the stroke stays inside the view bounds; -90
        // starts at the top.
        canvas.drawArc(new RectF(strokeWidthPx / 2, strokeWidthPx / 2, viewWidth - strokeWidthPx / 2, viewHeight - strokeWidthPx / 2), -90, 360, false, paint);

        paint.setColor(fgColor);
        paint.setAlpha(fgAlpha * 255 / 100);
        paint.setShadowLayer(9, 0, 0, shadowColor);
        // Each progress unit is 3.6 degrees, so 50 sweeps 180.
        canvas.drawArc(new RectF(strokeWidthPx / 2, strokeWidthPx / 2, viewWidth - strokeWidthPx / 2, viewHeight - strokeWidthPx / 2), -90, (float)(3.6 * progress), false, paint);
    }

    public void setStrokeWidth(float widthDp) {
        // Converts dp to pixels with rounding, for example 2 dp at density 3 gives 6 px; until
        // this is called the stroke width is 0.
        strokeWidthPx = (int) (widthDp * density + 0.5);
        paint.setStrokeWidth(strokeWidthPx);
    }

    public void setColors(int bgAlpha, int bgColor, int fgAlpha, int fgColor) {
        this.bgColor = bgColor;
        this.bgAlpha = bgAlpha;
        this.fgColor = fgColor;
        this.fgAlpha = fgAlpha;
    }

    /**
     * Clamps the value to 0..100 and redraws.
     */
    public void setProgress(float progress) {
        this.progress = progress > 100 ? 100 : progress;
        this.progress = this.progress < 0 ? 0 : this.progress;

        invalidate();
    }

    public float getProgress() {
        return progress;
    }

}
