/*
 * An ImageView whose drawing is clipped to a path with a rounded top-left corner of adjustable
 * radius, while the other three corners stay square. The path is built in onLayout from the
 * laid-out size, and draw applies it before the normal ImageView drawing.
 */
package com.tencent.kapu.feeds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 左上角为圆角的图片，可以设置圆角大小，通过 Path 做裁剪
 */
@SuppressLint("AppCompatCustomView")
public class LeftRoundImageView extends ImageView {
    private Path clipPath;
    private int viewHeight;
    private int viewWidth;
    private int cornerRadius;//左上角圆角大小

    public LeftRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftRoundImageView(Context context) {
        super(context);
    }

    /**
     * The radius is only used when onLayout rebuilds the path, which happens on the first layout
     * or when the size changes. Set it before layout for it to take effect.
     */
    public void setLeftCorner(int size) {
        cornerRadius = size;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        // The path is rebuilt only on the first layout or when the width or height changes, and
        // the Path object is reused.
        if (clipPath == null || viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;

            if (clipPath == null) {
                clipPath = new Path();
            }
            clipPath.reset();
            // The path starts at (0,r) and draws a 90° arc from 180° inside the 2r square, ending
            // at (r,0). It then runs along the top to the right edge, down, across the bottom and
            // closes up the left side. With r=10, only the corner outside that arc is cut away.
            clipPath.moveTo(0, cornerRadius);
            clipPath.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), 180, 90);
            clipPath.lineTo(viewWidth, 0);
            clipPath.lineTo(viewWidth, viewHeight);
            clipPath.lineTo(0, viewHeight);
            clipPath.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        //左上角圆角，其余是直角
        canvas.clipPath(clipPath);
        // The clip is set before super.draw, so the background and image are both limited to the
        // path.
        super.draw(canvas);
    }
}
