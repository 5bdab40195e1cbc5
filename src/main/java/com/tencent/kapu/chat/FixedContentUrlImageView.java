/*
 * Draws a bitmap delivered through onBitmapLoaded, scaled by one factor so it covers the view
 * while keeping its aspect ratio, anchored at the top-left corner. onLayout records the largest
 * width and height the view has had, and onDraw sizes the drawing from those values, not from the
 * current bounds. Until a bitmap arrives nothing is drawn, because onDraw returns first and never
 * calls the superclass.
 */
package com.tencent.kapu.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.tencent.kapu.feeds.view.SimpleURLImageView;

public class FixedContentUrlImageView extends SimpleURLImageView {
    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;

    private int clipBottom;

    public FixedContentUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Keeps the largest width and height ever laid out, so a smaller later layout never shrinks
     * the drawing; both are 0 before the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (viewWidth < width) {
            viewWidth = width;
        }
        if (viewHeight < height) {
            viewHeight = height;
        }
    }

    /**
     * Example: a 400x200 bitmap in a 300x300 view compares 2.0 against 1.0, so heightRate is 1.5
     * and the target is 600x300, running 300 pixels past the right edge. A 200x400 bitmap instead
     * gets widthRate 1.5 and a 300x600 target.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float bitmapWidthHeightRate = 1.0f * bitmap.getWidth() / bitmap.getHeight();
        float viewWidthHeightRate = 1.0f * viewWidth / viewHeight;

        // 图像的宽高比较大，缩放的比率按照高来缩放
        if (bitmapWidthHeightRate > viewWidthHeightRate) {
            float heightRate = 1.0f * viewHeight / bitmap.getHeight();
            Rect target = new Rect(0, 0, (int) (bitmap.getWidth() * heightRate), viewHeight);
            Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, source, target, null);
        }
        // 图像的宽高比较小，缩放的比率按照宽来缩放
        else {
            float widthRate = 1.0f * viewWidth / bitmap.getWidth();
            Rect target = new Rect(0, 0, viewWidth, (int) (bitmap.getHeight() * widthRate));
            Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, source, target, null);
        }
    }

    // 设置需要裁剪的数值
    public void setClipBottom(int clipBottom) {
        this.clipBottom = clipBottom;
    }
}
