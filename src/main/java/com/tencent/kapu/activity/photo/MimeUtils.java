/*
 * Splits MIME strings into their two parts and decides from an extension or subtype whether a file
 * is an image, using stateless static helpers.
 */
package com.tencent.kapu.activity.photo;

import android.text.TextUtils;

import com.tencent.common.log.Logger;

public class MimeUtils {


    /**
     * 将MIME类型分割成类型和子类型.如为空或不完整返回null
     */
    public static String[] splitMimeType(String mimetype) {
        if (TextUtils.isEmpty(mimetype)) {
            return null;
        }
        // split drops trailing empty pieces. So "image/" gives one element and is rejected, while
        // "/jpeg" gives an empty type plus "jpeg" and is accepted.
        String[] arr = mimetype.split("/");
        // 需要类型和子类型两部分
        if (arr.length != 2) {
            if (Logger.isDebugEnabled()) {
                Logger.warn("MimeHelper", 2, "Mimetype error:"
                        + mimetype);
            }
            return null;
        }

        return arr;
    }

    /**
     * 根据所给的类型,确定是否为图片文件.
     */
    public static boolean isImageType(String type) {
        if ("jpg".equals(type) || "gif".equals(type) || "png".equals(type)
                || "jpeg".equals(type)) {
            return true;
        }
        // This is a substring match, so values such as "x-ms-bmp" also count as images; every
        // check here is case-sensitive.
        if (type.lastIndexOf("bmp") != -1 || type.lastIndexOf("bitmap") != -1) {
            return true;
        }
        return false;
    }

}
