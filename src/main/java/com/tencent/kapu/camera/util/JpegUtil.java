/*
 * Reads EXIF metadata from JPEG bytes held in memory and turns the orientation tag into a rotation
 * in degrees; readExif wraps the parsed data that getOrientation reads.
 */
package com.tencent.kapu.camera.util;

import android.media.ExifInterface;

import com.tencent.kapu.camera.exif.ExifData;

import java.io.ByteArrayInputStream;

/** Reads the EXIF block of JPEG data. */
public class JpegUtil {

    public static ExifData readExif(byte[] jpeg) {
        try {
            return new ExifData(new ExifInterface(new ByteArrayInputStream(jpeg)));
        } catch (Exception e) {
            // Any parse failure yields an ExifData with a null exif, which getOrientation then
            // reports as 0 degrees.
            return new ExifData(null);
        }
    }

    /** The rotation in degrees that the EXIF orientation tag gives, 0 without one. */
    public static int getOrientation(ExifData data) {
        if (data == null || data.exif == null) {
            return 0;
        }
        // A missing tag reads as ORIENTATION_NORMAL; flipped and transposed values fall to
        // default, so only the three pure rotations give a non-zero result.
        switch (data.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
