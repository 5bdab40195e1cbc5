/*
 * Callbacks from an upload session for one file: success with its URL, failure with a code, and
 * byte progress.
 */
package com.tencent.cos.upload.task;

public interface UploadListener {

    void onSuccess(String fileName, String url);

    void onError(String fileName, int errorCode, String errorMsg);

    void onProgress(String fileName, long fileUploaded, long fileSize);
}
