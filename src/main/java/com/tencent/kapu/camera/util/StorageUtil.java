/*
 * Reports whether shared storage is mounted, and gives the DCIM/Camera folder on it where camera
 * pictures go.
 */
package com.tencent.kapu.camera.util;

import android.os.Environment;

import java.io.File;

/** Where the camera saves its pictures. */
public class StorageUtil {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** DCIM/Camera of the shared storage, made when missing. */
    public static File getCameraDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The result of mkdirs is ignored, so the File is returned either way, including when the
        // folder already existed.
        dir.mkdirs();
        return dir;
    }
}
