/*
 * Holds a parsed upload grant. parse copies the JSON fields leniently, and isValid decides from
 * expiredTime, in epoch seconds, whether the grant may still be used.
 */
package com.tencent.cos.upload.task;

import org.json.JSONObject;

/**
 * The upload grant that cmshowar_cos_auth.apply_upload_file answers: temporary credentials, their
 * validity in seconds, and where uploads go (host, region, bucket and a path prefix).
 */
public class UploadTask {
    public String secretId;
    public String secretKey;
    public String token;
    public long startTime;
    public long expiredTime;
    public String host;
    public String region;
    public String bucket;
    public String pathPrefix;

    /**
     * The opt accessors never throw: a missing string becomes "" and a missing number becomes 0.
     */
    public static UploadTask parse(JSONObject json) {
        UploadTask task = new UploadTask();
        task.secretId = json.optString("secretId");
        task.secretKey = json.optString("secretKey");
        task.token = json.optString("token");
        task.startTime = json.optLong("startTime");
        task.expiredTime = json.optLong("expiredTime");
        task.host = json.optString("host");
        task.region = json.optString("region");
        task.bucket = json.optString("bucket");
        task.pathPrefix = json.optString("pathPrefix");
        return task;
    }

    /** Usable while its credentials have more than a minute left. */
    public boolean isValid() {
        // Compares whole seconds with a 60-second margin. With the time at 1000, an expiredTime of
        // 1061 is valid, but 1060 is not; an expiredTime of 0 is never valid.
        return System.currentTimeMillis() / 1000 + 60 < expiredTime;
    }
}
