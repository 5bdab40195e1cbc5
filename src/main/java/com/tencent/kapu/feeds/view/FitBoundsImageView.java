/*
 * Draws one bitmap into the view's padded area without distortion of width: the full bitmap width
 * is used and a top-anchored slice is cut so that the source has the same height-to-width ratio as
 * the view. The slice is recomputed whenever the size or the bitmap changes, and onDraw scales it
 * into the padded rectangle.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FitBoundsImageView extends View {
    private Bitmap bitmap;
    private RectF viewRect = new RectF();
    private float aspectRatio = 1f;
    private Rect srcRect = new Rect();

    public FitBoundsImageView(Context context) {
        super(context);
    }

    public FitBoundsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        // This compares by reference, so passing the same bitmap object again skips the recompute
        // and redraw.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            updateSrcRect();
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // For example, a 200x100 padded area gives a ratio of 0.5.
        aspectRatio = viewRect.height() / viewRect.width();
        updateSrcRect();
    }

    private void updateSrcRect() {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            // The height is rounded to the nearest pixel and capped at the bitmap height. With a
            // ratio of 0.5, a 400x1000 bitmap gives a 400x200 top slice. With a ratio of 3, the
            // same bitmap is capped at 1000, so the whole bitmap is stretched.
            int height = Math.min((int) ((float) width * aspectRatio + 0.5f), bitmap.getHeight());
            srcRect.set(0, 0, width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, viewRect, null);
        }
    }
}
