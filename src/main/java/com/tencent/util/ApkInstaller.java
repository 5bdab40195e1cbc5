/*
 * Opens the system installer for an APK through a content URI from the app's FileProvider,
 * granting the installer read access; a null or missing file returns false without starting
 * anything.
 */
package com.tencent.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer.
 */
public class ApkInstaller {
    public static boolean install(Context context, File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        // The authority is the package name + ".fileprovider". It has to match a declared provider
        // that exposes the file's folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
