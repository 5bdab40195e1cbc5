/*
 * Reports the primary external storage directory as an absolute path, and whether that storage is
 * mounted read-write.
 */
package com.tencent.crop;

import android.os.Environment;

/**
 * 工具类，提供存储卡目录及状态的判断等
 */
public class StorageUtil
{

    public static String getExternalStoragePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExternalStorageMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
