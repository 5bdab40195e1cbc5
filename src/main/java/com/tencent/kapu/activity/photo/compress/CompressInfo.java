/*
 * Carries one compression job. srcPath and level are fixed when the job is built, and
 * ImageCompressor.compress fills the dest fields only when it writes a file.
 */
package com.tencent.kapu.activity.photo.compress;

/**
 * One image to compress: the source file and level in; the compressed file and its size out.
 */
public class CompressInfo {

    /** 0: the normal level (long side at most 1920 px, JPEG quality 80). */
    public final int level;
    public final String srcPath;
    public String destPath;
    public int destWidth;
    public int destHeight;

    public CompressInfo(String srcPath, int level) {
        this.srcPath = srcPath;
        this.level = level;
    }
}
