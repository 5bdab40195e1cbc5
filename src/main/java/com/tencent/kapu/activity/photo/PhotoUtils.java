/*
 * Static helpers for local photos: detecting GIFs by their header, copying a fixed set of EXIF
 * tags between ExifInterface objects, decoding a file into a Bitmap, and building short Chinese
 * captions from a media item's modified time. The only state the methods share is the two static
 * date formatters used by the caption builders. The two-argument copyExif delegates to the
 * three-argument one with orientationSet true.
 */
package com.tencent.kapu.activity.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.tencent.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {
    private static final String LOG_TAG = "PhotoUtils";
    /**
     * Shared static formatters: one keeps minutes, the other stops at the hour. Both use the
     * default locale and time zone.
     */
    public static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年MM月dd HH点mm分");
    public static SimpleDateFormat hourDateFormat = new SimpleDateFormat("yyyy年MM月dd HH点");

    /**
     * Returns true only when the first three bytes are the ASCII signature "GIF". A null, missing,
     * unreadable or shorter-than-three-byte file yields false, and read errors are swallowed.
     */
    public static boolean isGif(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            byte[] data = new byte[3];
            int size = accessFile.read(data);
            // An empty file makes read return -1, which this check also rejects.
            if (size < 3) return false;
            if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                return true ;
            }

        } catch (Exception ex) {

        } finally {
            // The file handle is closed on every path, including the early returns inside the try.
            try {
                if(accessFile != null){
                    accessFile.close();
                }
            } catch (IOException ex) {
            }
        }
        return false;
    }

    /**
     * 把一个ExifInterface中的EXIF信息copy到另一个ExifInterface中.
     */
    public static boolean copyExif(
            ExifInterface srcExifInterface,
            ExifInterface destExifInterface) {
        return copyExif(srcExifInterface, destExifInterface, true);
    }

    /**
     * 把一个ExifInterface中的EXIF信息copy到另一个ExifInterface中
     */
    public static boolean copyExif(
            ExifInterface srcExifInterface,
            ExifInterface destExifInterface,
            boolean orientationSet) {

        // All nineteen tags are read from the source first, then written. dest is only changed in
        // memory until saveAttributes runs.
        if (srcExifInterface == null || destExifInterface == null) {
            return false;
        }
        // 1. Get all EXIF attributes from source file
        String dateTime = srcExifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        String flash = srcExifInterface.getAttribute(ExifInterface.TAG_FLASH);
        String focalLength = srcExifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
        String gpsAltitude = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
        String gpsAltitudeRef = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
        String gpsDatestamp = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
        String gpsLatitude = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String gpsLatitudeRef = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String gpsLongitude = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String gpsLongitudeRef = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        String gpsProcessingMethod = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
        String gpsTimestamp = srcExifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
        String imageLength = srcExifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        String imageWidth = srcExifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        String isoSpeedRatings = srcExifInterface.getAttribute(ExifInterface.TAG_ISO);
        String make = srcExifInterface.getAttribute(ExifInterface.TAG_MAKE);
        String model = srcExifInterface.getAttribute(ExifInterface.TAG_MODEL);
        String whiteBalance = srcExifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        String userComment = srcExifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);

        // 2. Copy all EXIF attributes to dest file
        if (dateTime != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
        } else {
            // A source without a date still overwrites dest's date with an empty string. Every
            // other tag absent from the source leaves dest's existing value in place.
            destExifInterface.setAttribute(ExifInterface.TAG_DATETIME, "");
        }
        if (flash != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_FLASH, flash);
        }

        if (focalLength != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focalLength);
        }
        if (gpsAltitude != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gpsAltitude);
        }
        if (gpsAltitudeRef != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
        }
        if (gpsDatestamp != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDatestamp);
        }
        if (gpsLatitude != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
        }
        if (gpsLatitudeRef != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
        }
        if (gpsLongitude != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
        }
        if (gpsLongitudeRef != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
        }
        if (gpsProcessingMethod != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);
        }
        if (gpsTimestamp != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimestamp);
        }
        // Length and width are copied as stored in the source, so they describe the source image
        // even if dest's pixels differ in size.
        if (imageLength != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, imageLength);
        }
        if (imageWidth != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, imageWidth);
        }
        if (isoSpeedRatings != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_ISO, isoSpeedRatings);
        }
        if (make != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_MAKE, make);
        }
        if (model != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_MODEL, model);
        }
        if (whiteBalance != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance);
        }
        if (userComment != null) {
            destExifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, userComment);
        }
        try {
            // saveAttributes rewrites the file dest was opened on. Any exception is logged and
            // reported as false.
            destExifInterface.saveAttributes();
        } catch (Exception ex) {

            Logger.log(LOG_TAG, 2,
                    "Failed to save EXIF. " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 解码图片文件
     *
     * @param path 文件路径
     * @param opt  BitmapFactory配置参数，若无任何配置则为null
     * @return 解码后的Bitmap，失败返回null
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options opt) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            // A bounds-only decode gets an explicit 8 KB buffer; other decodes use
            // BufferedInputStream's default size.
            if (opt != null && opt.inJustDecodeBounds) {
                is = new BufferedInputStream(new FileInputStream(path), 8 * 1024);
            } else {
                is = new BufferedInputStream(new FileInputStream(path));
            }
            // With inJustDecodeBounds set, decodeStream returns null and fills opt.outWidth and
            // opt.outHeight instead. In that mode a null result does not mean failure.
            bmp = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            // Any Exception, such as a missing file, returns null after an optional debug log.
            // Errors such as OutOfMemoryError are not caught here.
            if (Logger.isDebugEnabled()) {
                Logger.log(LOG_TAG, 2, "", e);
            }
            return null;
        } finally {
            // The stream is closed even when decoding throws, and a failure to close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }

    /**
     * 取得一图片描述
     */
    public static String getDescription(int type, LocalMediaInfo info,
                                        int width) {
        StringBuilder sb = new StringBuilder();
        // type 1 means video; every other value, including 0 or negatives, is labelled as a photo.
        if (type != 1) {
            sb.append("照片 ");
        } else {
            sb.append("视频 ");
        }

        sb.append("拍摄时间: ");
        // modifiedDate is treated as seconds and scaled to milliseconds. The L suffix makes the
        // multiply long, so 1,600,000,000 seconds becomes 1,600,000,000,000 ms instead of
        // overflowing an int.
        Date d = new Date(info.modifiedDate * 1000L);
        // The result is the label, then 拍摄时间: and the year, month, day, hour and minute laid out
        // by fullDateFormat.
        sb.append(fullDateFormat.format(d));

        return sb.toString();
    }

    /**
     * Builds the same caption as getDescription but formats it with hourDateFormat, so minutes are
     * dropped.
     */
    public static String getShortDescription(int type, LocalMediaInfo info,
                                             int width, boolean showDuration) {
        StringBuilder sb = new StringBuilder();
        if (type != 1) {
            sb.append("照片 ");
        } else {
            sb.append("视频 ");
        }

        sb.append("拍摄时间: ");
        Date d = new Date(info.modifiedDate * 1000L);
        sb.append(hourDateFormat.format(d));

        return sb.toString();
    }
}
