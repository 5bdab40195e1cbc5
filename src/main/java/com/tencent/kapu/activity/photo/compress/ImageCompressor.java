/*
 * Decodes an image with a power-of-two sample size, scales it so its long side is at most
 * MAX_SIDE, and writes it as a JPEG under the temp folder. Results go back through the
 * CompressInfo fields, which are set only on success.
 */
package com.tencent.kapu.activity.photo.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.log.Logger;
import com.tencent.kapu.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes images small enough to upload: scaled down so the long side is at most 1920 px and saved
 * as a JPEG in the temporary folder.
 */
public final class ImageCompressor {

    private static final String TAG = "ImageCompressor";
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;

    private ImageCompressor() {
    }

    /** Fills info's output; false when the source cannot be read or the result not written. */
    public static boolean compress(CompressInfo info) {
        if (info == null || info.srcPath == null || !new File(info.srcPath).isFile()) {
            return false;
        }
        // A bounds-only decode reads the image size without loading pixels. Any unreadable file
        // stops here with a size of 0 or less.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the decoded long side would still be over twice MAX_SIDE.
        // For an 8000x6000 source, 8000 and then 4000 are over 3840, so the sample size becomes 4
        // and the decode is about 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(info.srcPath, options);
        if (bitmap == null) {
            return false;
        }
        // The exact scale down to the limit, never up: a 2000x1500 decode gives 1920/2000 = 0.96,
        // which makes 1920x1440. A picture already within 1920 px keeps its size.
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The millisecond prefix keeps repeated runs on the same source from overwriting each
        // other. The source name is kept, with .jpg added.
        File out = new File(StoragePaths.tmpDir, "compress/" + System.currentTimeMillis() + "_" + new File(info.srcPath).getName() + ".jpg");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "compress " + info.srcPath + " error:" + e);
            return false;
        } finally {
            bitmap.recycle();
        }
        info.destPath = out.getAbsolutePath();
        info.destWidth = width;
        info.destHeight = height;
        return true;
    }
}
