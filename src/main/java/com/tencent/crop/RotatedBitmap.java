/*
 * Pairs a bitmap with a clockwise rotation and reports its size and a drawing matrix as they look
 * after that rotation.
 */
package com.tencent.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap
{
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation)
    {
        this.bitmap = bitmap;
        // Reduced modulo 360 with the sign kept: 450 becomes 90 and -90 stays -90, and both count
        // as sideways.
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getRotation()
    {
        return rotation;
    }

    public Matrix getRotateMatrix()
    {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0)
        {
            // Moves the centre to the origin, rotates, then moves it to the centre of the rotated
            // bounds, so the image starts at (0,0).
            matrix.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }

        return matrix;
    }

    public boolean isSideways()
    {
        return rotation / 90 % 2 != 0;
    }

    public int getRotatedWidth()
    {
        if (bitmap == null) { return 0; }

        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getRotatedHeight()
    {
        if (bitmap == null) { return 0; }

        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public void recycle()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
            // Cleared so the size getters return 0 and a second recycle does nothing.
            bitmap = null;
        }
    }
}
