/*
 * Draws a downscaled snapshot of the source view, taken from the part that lies behind this view
 * in the window, blurs it, stretches it over this view and paints the overlay colour on top. Every
 * draw rebuilds the snapshot, so the blur follows the source after each invalidate.
 */
package com.tencent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.kapu.dialog.BlurDialog.RenderScriptBlur;

/**
 * Shows a blurred copy of another view (the blur source), tinted with an overlay colour; each
 * invalidate draws it again from the source as it is then.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE = 8;
    private static final int RADIUS = 15;

    private View blurSource;
    private int overlayColor;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurSource(View source, int overlayColor) {
        this.blurSource = source;
        this.overlayColor = overlayColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a source or before the view has a size.
        if (blurSource == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Works on a copy eight times smaller on each side and at least 1 px; for example, 1080 x
        // 400 becomes 135 x 50. A side of zero would make createBitmap throw.
        int w = Math.max(1, getWidth() / DOWNSAMPLE);
        int h = Math.max(1, getHeight() / DOWNSAMPLE);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationInWindow(here);
        blurSource.getLocationInWindow(there);
        smallCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        // The scale is set first, so this offset is in full-size pixels. With the source at y 0
        // and this view at y 300, the source moves up by 300, and the part behind this view lands
        // at the small bitmap's origin.
        smallCanvas.translate(there[0] - here[0], there[1] - here[1]);
        blurSource.draw(smallCanvas);
        Bitmap blurred;
        try {
            blurred = RenderScriptBlur.blur(small, RADIUS, true, getContext());
        } catch (Throwable e) {
            // If the blur fails, the unblurred small copy is stretched up instead.
            blurred = small;
        }
        canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        // Painted over the stretched blur with the default blending, so a translucent colour tints
        // it.
        canvas.drawColor(overlayColor);
    }
}
