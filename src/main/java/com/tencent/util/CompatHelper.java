package com.tencent.util;

import android.app.Activity;

public class CompatHelper {

    public static boolean isEnabled;

    /**
     * 原样返回传入的字符串
     *
     * @param string
     * @return
     */
    public static String echo(String string) {
        // Returns the argument unchanged, including null, with no other effect.
        return string;
    }

    /**
     * 空实现
     *
     * @param arg1
     * @param activity
     */
    public static void doNothing(int arg1, int arg2, Activity activity) {
    }
}
