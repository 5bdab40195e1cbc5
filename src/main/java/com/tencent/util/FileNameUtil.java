/*
 * Derives names for files: a fixed-length hash name for a url, and the last segment of a path.
 */
package com.tencent.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File names for downloaded and recorded files.
 */
public class FileNameUtil {
    /**
     * A stable local name for a remote file: the MD5 of its url, in hex.
     */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // The signum 1 keeps the number positive and %032x pads with zeros, so the name is
            // always 32 hex characters, even when the digest starts with zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the name is the url with every character other than letters, digits,
            // '_', '.' and '-' turned into '_'.
            return StringUtils.encode(url);
        }
    }

    /**
     * The last part of a path.
     */
    public static String getFileName(String path) {
        int slash = path.lastIndexOf('/');
        // "a/b/c.mp4" gives "c.mp4", a path without '/' comes back whole, and a path ending in '/'
        // gives "".
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
