/*
 * Static picture helpers. decodeSampledBitmap first reads only the image size, picks a sample
 * size, then decodes through decodeFile, which turns an OutOfMemoryError into a logged null.
 * saveToAlbum inserts a MediaStore row, streams the file's bytes into it, and only after a full
 * copy broadcasts a scan request.
 */
package com.tencent.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.common.log.Logger;
import com.tencent.crop.BitmapCropUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding pictures from files without running out of memory, their EXIF rotation, and saving a
 * picture into the device's album.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            // Catching the Error lets callers treat a picture too big to decode like an unreadable
            // one, since both come back as null.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, 1, "decodeFile OutOfMemoryError: " + path);
            return null;
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A zero or negative requested size keeps full resolution with sample 1.
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample while the next halving still meets both sizes. Example: for
            // 4000x3000 and 1000x700, sample 2 gives 2000x1500 and 4 gives 1000x750, but 8 would
            // give 500x375, so the result is 4.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return decodeFile(path, options);
    }

    /**
     * The rotation in degrees that the picture's EXIF data asks for.
     */
    public static int getOrientation(String path) {
        return BitmapCropUtil.getExifRotation(path);
    }

    /**
     * Copies the picture into the device's media store and tells the gallery.
     */
    public static boolean saveToAlbum(Context context, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // Only a name ending in ".png" (case-sensitive) is tagged PNG; every other name is
        // recorded as JPEG.
        values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            // Copies in 8 KB chunks, so a large picture is never held whole in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.error(TAG, 1, "saveToAlbum failed: ", e);
            return false;
        }
        // Reached only after the whole file was copied, so the gallery is told only about complete
        // pictures.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return true;
    }
}
