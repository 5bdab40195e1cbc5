/*
 * Holds one ExifInterface in a final field and adds no behaviour of its own.
 */
package com.tencent.kapu.camera.exif;

import android.media.ExifInterface;

/** The EXIF tags of a picture that the camera keeps (null where a picture has none). */
public class ExifData {

    public final ExifInterface exif;

    public ExifData(ExifInterface exif) {
        this.exif = exif;
    }
}
