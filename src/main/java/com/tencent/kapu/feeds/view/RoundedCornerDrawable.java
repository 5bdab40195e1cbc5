/*
 * Wraps another drawable and draws it clipped to a rounded rectangle whose corner radii come from
 * setCornerRadius. Alpha and colour filter pass through to the wrapped drawable. Opacity is
 * reported as opaque when none is wrapped.
 */
package com.tencent.kapu.feeds.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedCornerDrawable extends Drawable
{
    private Drawable drawable;
    private float[] cornerRadii;

    public RoundedCornerDrawable(Drawable drawable){
        this.drawable = drawable;
    }

    public void setCornerRadius(int radius){
        // Eight values, an x and a y radius for each of the four corners, all equal here.
        this.cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    @Override
    public void draw(Canvas canvas)
    {
        if(drawable != null)
        {
            // save and restore confine the rounded clip to this draw. The path is rebuilt on every
            // call from the current bounds, starting at the origin.
            canvas.save();
            Path clipPathForSDK = new Path();
            drawable.setBounds(getBounds());
            RectF rect = new RectF(0, 0, getBounds().right, getBounds().bottom);
            clipPathForSDK.addRoundRect(rect, this.cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPathForSDK);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        if (drawable != null)
        {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        if (drawable != null)
        {
            drawable.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity()
    {
        if(drawable == null)
        {
            return PixelFormat.OPAQUE;
        }
        return drawable.getOpacity();
    }
}
