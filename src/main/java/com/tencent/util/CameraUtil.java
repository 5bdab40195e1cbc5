/*
 * Camera helpers. takePhoto makes sure the target folder exists, names a new timestamped JPEG in
 * it, and shares that file with the camera app through the app's FileProvider with write
 * permission. It then starts the capture for a result. The file only exists once the camera writes
 * it, so callers keep the returned path and read it when the result for requestCode arrives.
 */
package com.tencent.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;

import java.io.File;

/**
 * The system camera: whether there is one, and taking a photo into a file of ours.
 */
public class CameraUtil {
    public static boolean hasCamera() {
        // FEATURE_CAMERA_ANY counts front, back and external cameras alike.
        return BaseApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Starts the camera for requestCode; the photo will be written to the returned path (null when
     * no camera app can take it).
     */
    public static String takePhoto(Activity activity, int requestCode, String dir) {
        File folder = new File(dir);
        // An existing folder is reused; a folder that cannot be created returns null before any
        // camera is started.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // Millisecond timestamps in the name keep successive photos apart.
        File photo = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            Logger.error("CameraUtil", 1, "takePhoto failed: ", e);
            return null;
        }
        return photo.getAbsolutePath();
    }
}
