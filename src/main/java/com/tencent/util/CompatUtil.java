/*
 * Answers two device questions on each call: whether the platform version is at least Ice Cream
 * Sandwich, and whether the screen-size class is large or above.
 */
package com.tencent.util;

import android.content.res.Configuration;
import android.os.Build;

import com.tencent.common.BaseApplication;

/**
 * Questions about the device that layouts ask.
 */
public class CompatUtil {
    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isLargeScreen() {
        int size = BaseApplication.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ordered values, so >= LARGE matches large and xlarge screens but not
        // normal or small ones.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
