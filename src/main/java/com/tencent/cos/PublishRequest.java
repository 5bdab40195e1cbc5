package com.tencent.cos;

import java.util.List;
import java.util.Map;

/**
 * Input for FileUploader.publishFile, which needs a non-empty filePaths list and a non-empty cmd.
 */
public class PublishRequest {

    public int requestId;

    /** Kind of file, sent with the upload grant request (2 avatar, 3 face photo). */
    public int fileType;

    public String cmd;

    public List<String> filePaths;

    public int retryCount = 0;  // 重试次数

    public Map<String, String> headers = null;

    public boolean overwrite = false;

    public boolean encrypted = false;

    public boolean resumable;

    /** Uploads are sent as they are; false says so. */
    public boolean needCompress;
}
