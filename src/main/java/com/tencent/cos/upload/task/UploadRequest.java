/*
 * Pairs a local file path with the extension that becomes the suffix of its uploaded object name.
 */
package com.tencent.cos.upload.task;

/**
 * One file to upload and its extension, which names the stored object.
 */
public class UploadRequest {
    public final String fileExtension;
    public final String filePath;

    public UploadRequest(String fileExtension, String filePath) {
        this.fileExtension = fileExtension;
        this.filePath = filePath;
    }
}
