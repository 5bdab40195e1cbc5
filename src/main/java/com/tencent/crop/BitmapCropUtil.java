/*
 * Decodes, crops, rotates, scales and saves images for a cropping flow. Rotation comes from the
 * EXIF orientation tag. The screen diagonal from getMaxDisplaySize caps how large a decoded image
 * or region may be before power-of-two subsampling is applied. decodeRegionCrop maps a crop
 * rectangle given in the rotated, displayed frame back into the file's stored pixel frame, decodes
 * only that region, then applies rotation and any scaling in one matrix pass. saveBitmap writes
 * the result as JPEG under a name built by the generate methods and recycles the given bitmap once
 * the write succeeds.
 */
package com.tencent.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCropUtil
{
    /**
     * Maps the EXIF orientation to clockwise degrees. A missing tag reads as 0, and only the three
     * pure rotations are recognised, so mirrored orientations and unreadable files also give 0.
     */
    public static int getExifRotation(String path)
    {
        if (TextUtils.isEmpty(path)) return 0;

        ExifInterface exif;
        int orient;
        try
        {
            exif = new ExifInterface(path);
            orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        }
        catch (IOException e)
        {
            return 0;
        }

        switch (orient)
        {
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

    /**
     * Reads only the image bounds, then doubles the sample size until both sides, divided with
     * integer division, fit within the screen diagonal. Example: an 8000x6000 file with a 2202
     * limit tries 1, 2 and 4, and returns 4, which gives 2000x1500.
     */
    public static int calculateSampleSize(Context context, String imagePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        // calculate sampleSize
        int maxDisplaySize = getMaxDisplaySize(context);
        while (options.outHeight / sampleSize > maxDisplaySize || options.outWidth / sampleSize > maxDisplaySize)
        {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    /**
     * Returns the length of the default display's diagonal in pixels, not its longer side, and
     * both sampling loops use it as their limit. Example: 1080x1920 gives sqrt(1166400 + 3686400),
     * about 2202. Before API 13 the deprecated getWidth and getHeight are used.
     */
    @SuppressWarnings("deprecation")
    private static int getMaxDisplaySize(Context context)
    {
        int maxDisplayWidth = 0;
        int maxDisplayHeight = 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        if (Build.VERSION.SDK_INT >= 13)
        {
            display.getSize(outSize);
            maxDisplayWidth = outSize.x;
            maxDisplayHeight = outSize.y;
        }
        else
        {
            maxDisplayWidth = display.getWidth();
            maxDisplayHeight = display.getHeight();
        }

        int maxPlaneSize = (int) Math.sqrt(Math.pow(maxDisplayWidth, 2d) + Math.pow(maxDisplayHeight, 2d));

        return maxPlaneSize;
    }

    /**
     * Returns the cropped bitmap, or null when anything throws or memory runs out. cropRect is in
     * the rotated frame, and rotation is clockwise degrees as from getExifRotation. If outWidth
     * and outHeight are both positive, the result is stretched to exactly that size. Otherwise a
     * positive maxOutputSize caps the longer side, and with neither set only the rotation is
     * applied.
     */
    public static Bitmap decodeRegionCrop(Context context, String imagePath, Rect cropRect, int outWidth, int outHeight, int rotation,
                                          int maxOutputSize)
    {
        Bitmap croppedImage = null;

        InputStream is = null;
        BitmapRegionDecoder decoder;
        try
        {
            is = new FileInputStream(imagePath);
            decoder = BitmapRegionDecoder.newInstance(is, false);
            int UnRotateWidth = decoder.getWidth();
            int UnRotateHeight = decoder.getHeight();

            Rect unRotateRect = cropRect;
            if (rotation != 0)
            {
                // [rotate]
                Matrix matrix = new Matrix();
                // Rotating by the negative angle about the origin leaves the rectangle in negative
                // coordinates, and the offsets shift it back by the stored width or height.
                // Example with rotation 90 on a 4000x3000 file: crop (0,0,100,200) maps to
                // (0,-100,200,0). Its top is negative, so it shifts by 3000 to (0,2900,200,3000).
                matrix.setRotate(-rotation);
                RectF rectF = new RectF();
                matrix.mapRect(rectF, new RectF(cropRect));
                if (rectF.left < 0)
                {
                    rectF.offset(UnRotateWidth, 0);
                }
                if (rectF.top < 0)
                {
                    rectF.offset(0, UnRotateHeight);
                }
                unRotateRect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            }

            int sampleSize = 1;
            // calculate sampleSize
            int maxDisplaySize = getMaxDisplaySize(context);
            // Same doubling as calculateSampleSize, but measured on the stored-frame region,
            // because only that region is decoded.
            while (unRotateRect.width() / sampleSize > maxDisplaySize || unRotateRect.height() / sampleSize > maxDisplaySize)
            {
                sampleSize = sampleSize << 1;
            }

            Logger.info("CropUtil", 1, "[CROP_IMAGE] decodeRegionCrop, width=", unRotateRect.width(), ", height=", unRotateRect.height(), ", maxSize=",
                    maxDisplaySize, ", sampleSize=", sampleSize);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // Only unRotateRect is read from the file, subsampled, so the bitmap is the region's
            // size divided by sampleSize.
            Bitmap tempImage = decoder.decodeRegion(unRotateRect, options);
            Logger.info("CropUtil", 1, "[CROP_IMAGE] decodeRegionCrop, croppedImage width=", tempImage.getWidth(), ", height=", tempImage.getHeight());

            boolean needRotate = false;
            // The matrix is built as a rotation followed by a scale. The scale factors use rotated
            // dimensions because postScale acts after the rotation. needRotate is set for any
            // transform, and when it stays false the decoded region is returned untouched.
            Matrix matrix = new Matrix();
            if (rotation != 0)
            {
                needRotate = true;
                matrix.postRotate(rotation);
            }

            if (outWidth > 0 && outHeight > 0)
            {
                Logger.info("CropUtil", 1, "[CROP_IMAGE] decodeRegionCrop, outWidth=", outWidth, ", outHeight=", outHeight);
                needRotate = true;
                RotatedBitmap rotatedBitmap = new RotatedBitmap(tempImage, rotation);
                // Scales to an exact output size, so the aspect ratio may change: a 1500x2000
                // rotated result with an output of 600x600 scales by 0.4 and 0.3.
                matrix.postScale((float) outWidth / rotatedBitmap.getRotatedWidth(), (float) outHeight / rotatedBitmap.getRotatedHeight());
            }
            else if (maxOutputSize > 0)
            {
                RotatedBitmap rotatedBitmap = new RotatedBitmap(tempImage, rotation);
                int width = rotatedBitmap.getRotatedWidth();
                int height = rotatedBitmap.getRotatedHeight();
                Logger.info("CropUtil", 1, "[CROP_IMAGE] decodeRegionCrop, maxOutputSize=", maxOutputSize, ", width=", width, ", height=", height);

                // Applies a uniform scale only when the longer side exceeds the cap. Example:
                // 2000x1500 with a cap of 1080 gives 0.54 and 1080x810. Smaller images keep their
                // size.
                int maxSide = Math.max(width, height);
                if (maxSide > maxOutputSize)
                {
                    needRotate = true;
                    float scale = (float) maxOutputSize / maxSide;
                    Logger.info("CropUtil", 1, "[CROP_IMAGE] decodeRegionCrop, scale=", scale);
                    matrix.postScale(scale, scale);
                }
            }

            if (needRotate)
            {
                // createBitmap applies the matrix with filtering and moves the transformed bounds
                // back to the origin, so a rotation about the origin needs no extra translate
                // here.
                croppedImage = Bitmap.createBitmap(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), matrix, true);
            }
            else
            {
                croppedImage = tempImage;
            }

        }
        catch (Exception e)
        {
            Logger.error("CropUtil", 1, "decodeRegionCrop, exception=", e);
            croppedImage = null;
        }
        catch (OutOfMemoryError oom)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch for an
            // oversized region to yield null.
            Logger.error("CropUtil", 1, "decodeRegionCrop, oom=", oom);
            croppedImage = null;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return croppedImage;
    }

    /**
     * The name is CROP_, then the current epoch milliseconds, then .jpg. Two calls in the same
     * millisecond return the same name, and saveBitmap then replaces the earlier file.
     */
    public static String generateCropFileName()
    {
        long nowTime = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("CROP_");
        builder.append(String.valueOf(nowTime));
        builder.append(".jpg");
        return builder.toString();
    }

    /**
     * Same scheme with a CROP_thumbnail_ prefix, so thumbnail names never equal crop names.
     */
    public static String generateThumbnailFileName()
    {
        long nowTime = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("CROP_thumbnail_");
        builder.append(String.valueOf(nowTime));
        builder.append(".jpg");
        return builder.toString();
    }

    /**
     * 保存Bitmap图片
     *
     * @param bmp Bitmap图像
     * @param savePath 保存图片的路径(自行判断手机的SDCard路径)
     * @param saveName 保存图片的名字
     * @return 保存后的文件路径，失败返回null
     */
    public static String saveBitmap(Bitmap bmp, String savePath, String saveName)
    {
        if (bmp == null)
        {
            return null; // 直接返回失败
        }

        String resultPath = null;
        try
        {
            // If the directory cannot be created, opening the stream throws and the method returns
            // null.
            File file_path = new File(savePath);
            if (!file_path.exists())
            {
                file_path.mkdirs();
            }
            File file = new File(savePath, saveName);
            // An existing file with the same name is deleted first, so a repeated name replaces
            // the older image.
            if (file.exists())
            {
                file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);
            // Writes JPEG at quality 100, which drops any alpha channel.
            boolean compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // A false compress result is turned into an exception so it takes the same logged,
            // null-returning path.
            if (!compressed)
            {
                throw new IOException("compress returned false");
            }
            // The bitmap is recycled only after a successful write. Callers must not use bmp after
            // a non-null return, and on failure it stays usable.
            bmp.recycle();
            System.gc();

            resultPath = file.getAbsolutePath(); // 保存成功，返回文件路径

        }
        catch (Exception e)
        {
            Log.e("CropUtils", "saveBmp(): savePath = " + savePath + "\n" + "saveName = " + saveName + "\n" + "保存图片失败：" + e.toString());
        }
        return resultPath;
    }
}
