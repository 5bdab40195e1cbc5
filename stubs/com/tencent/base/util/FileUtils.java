/* Stand-in for the WNS base library's FileUtils (private library of the maker). */
package com.tencent.base.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file or a directory tree. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
