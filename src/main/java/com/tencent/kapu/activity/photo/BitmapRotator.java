/*
 * Reads the EXIF orientation tag once, in the constructor, and keeps it as a clockwise turn of 0,
 * 90, 180 or 270 degrees. rotate then applies that turn to a bitmap decoded from the same file. An
 * unreadable file leaves the turn at 0.
 */
package com.tencent.kapu.activity.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/** Turns a decoded picture upright by the orientation its file's EXIF data records. */
public class BitmapRotator {

    private int degrees;

    public BitmapRotator(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain turns are mapped. A missing tag, the normal value and the
            // mirrored values all leave degrees at 0, so rotate hands back the bitmap as it is.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            degrees = 0;
        }
    }

    /** The upright picture: the same bitmap when no turn is needed, else a turned copy. */
    public Bitmap rotate(Bitmap src) {
        if (src == null || degrees == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap was made. After a turn, the caller must not use src again.
        if (dst != src) {
            src.recycle();
        }
        return dst;
    }
}
