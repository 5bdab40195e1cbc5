/*
 * Deletes app files in three places, in this order: the app data root (the parent of the files
 * directory), walked recursively, and then the direct children of the external files directory and
 * of the external cache directory. Any entry whose name matches an exclusion, ignoring case, is
 * kept. In the recursive walk, an excluded name protects a directory with all of its contents, or
 * a single file, at any depth. In the two external directories it is checked only for top-level
 * entries, each of which is otherwise handed whole to FileUtils.delete.
 */
package com.tencent.safemode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.base.util.FileUtils;

import java.io.File;

public final class FileCleaner {
    
    public static void clearAppData(Context context, String... excludeFileNames) {
        if (context == null) {
            return;
        }
        // Each step catches its own exceptions, so a failure in one location does not stop the
        // later ones.
        clearInternalFilesDir(context, excludeFileNames);
        clearExternalFilesDir(context, excludeFileNames);
        clearExternalCacheDir(context, excludeFileNames);
    }

    private static void clearExternalFilesDir(Context context, String... excludeFileNames) {
        if (context == null) {
            return;
        }
        try {
            File extDataDir = context.getExternalFilesDir(null);
            clearDirectory(extDataDir, excludeFileNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearInternalFilesDir(Context context, String... excludeFileNames) {
        if (context == null) {
            return;
        }
        try {
            // Using the parent of the files directory means that directories beside files are
            // cleared as well.
            final File base = context.getFilesDir().getParentFile();
            clearDirectoryRecursive(base, excludeFileNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static void clearExternalCacheDir(Context context, String... excludeFileNames) {
        if (context == null) {
            return;
        }
        try {
            // This is null when external storage is unavailable, and clearDirectory then returns
            // at once.
            File dataDir = context.getExternalCacheDir();
            clearDirectory(dataDir, excludeFileNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only direct children are inspected here. If dir is a plain file, it is deleted unless its
     * own name is excluded.
     */
    private static void clearDirectory(File dir, String... excludeFileNames) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            // listFiles returns null on an I/O error, and that leaves the whole directory
            // untouched.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                deleteUnlessExcluded(file, excludeFileNames);
            }
        } else {
            deleteUnlessExcluded(dir, excludeFileNames);
        }
    }

    /**
     * A null or empty name is never excluded, and a null exclusion array excludes nothing. For
     * example, "LIB" matches "lib".
     */
    private static boolean isExcluded(String fileName, String... excludeFileNames) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean rlt = false;
        if (excludeFileNames != null) {
            for (String excludeName : excludeFileNames) {
                if (fileName.equalsIgnoreCase(excludeName)) {
                    rlt = true;
                    break;
                }
            }
        }
        return rlt;
    }

    /**
     * Works depth first: children are cleared before their now-empty parent is removed.
     */
    private static void clearDirectoryRecursive(File directory, String... excludeFileNames) {
        if (directory == null) {
            return;
        }
        if (!directory.exists()) {
            return;
        }
        if (directory.isDirectory()) {
            File[] fileList = directory.listFiles();
            if (fileList == null) {
                return;
            }

            for (File file : fileList) {
                if (file == null) {
                    continue;
                }
                if (file.isDirectory()) {
                    // An excluded directory is skipped together with everything under it, for
                    // example "lib" directly under the data root.
                    if (isExcluded(file.getName(), excludeFileNames)) {
                        continue;
                    }
                    clearDirectoryRecursive(file, excludeFileNames);
                    // 如果被删空了，这个目录删掉
                    File[] subFiles = file.listFiles();
                    if (subFiles != null && subFiles.length == 0) {
                        deleteUnlessExcluded(file, excludeFileNames);
                    }
                } else {
                    deleteUnlessExcluded(file, excludeFileNames);
                }
            }
        } else {
            deleteUnlessExcluded(directory, excludeFileNames);
        }
    }

    /**
     * Exclusion compares the last path segment only, so the same name is protected in any
     * directory.
     */
    private static void deleteUnlessExcluded(File file, String... excludeFileNames) {
        if (isExcluded(file.getName(), excludeFileNames)) {
            return;
        }
        FileUtils.delete(file);
    }

}
