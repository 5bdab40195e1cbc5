/*
 * Decides whether a url names an existing local file: a file: uri by its path, a string without a
 * scheme as a path, and anything else as not cached.
 */
package com.tencent.util.video.cache;

import android.net.Uri;

import java.io.File;

/**
 * Whether a video can play without the network: a video on the device itself. The player keeps
 * no cache of remote videos, so a remote one is never cached.
 */
public class VideoCache {
    public static boolean isCached(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : (uri.getScheme() == null ? url : null);
        // Directories and missing files give false.
        return path != null && new File(path).isFile();
    }
}
