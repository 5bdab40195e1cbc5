/*
 * Runs one upload at a time, guarded by the running flag. startUpload either reuses the cached
 * grant in task or first asks the backend through WnsRequestSender for a new one, and put() then
 * does the transfer on the TaskExecutor pool. running is cleared just before every success or
 * error callback, so a listener may start the next upload from inside its callback. The grant is
 * shared state and is replaced only when a fresh one is fetched.
 */
package com.tencent.cos.upload.task;

import android.content.Context;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.cos.ErrorCodes;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.cos.xml.transfer.CosXmlProgressListener;
import com.tencent.util.Md5Utils;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Uploads one file at a time to COS: asks the backend (request.cmd) for an upload grant, keeps it
 * while valid, and puts the file under the grant's path prefix, named by its md5. The file is
 * tried request.retryCount more times after a failure.
 */
public class UploadSession {
    private static final String TAG = "UploadSession";
    /**
     * Set on the caller's thread and cleared on callback or pool threads, which is why it is
     * volatile.
     */
    public volatile boolean running;
    private final Context context;
    private final PublishRequest request;
    /**
     * The last grant received; it stays null until the first good reply, and an expired one is
     * kept until a new fetch replaces it.
     */
    private UploadTask task;

    public UploadSession(Context context, PublishRequest request) {
        this.context = context;
        this.request = request;
    }

    /** 0 when the upload started; 1 while another one runs. */
    public int startUpload(final UploadRequest upload, final UploadListener listener) {
        // A busy session returns 1 without queueing the request or calling the listener.
        if (running) {
            return 1;
        }
        running = true;
        // A grant with more than a minute left skips the backend round trip.
        if (task != null && task.isValid()) {
            put(task, upload, listener);
            return 0;
        }
        // The grant request body is JSON with fileType and ext, sent as UTF-8 bytes.
        JSONObject apply = new JSONObject();
        try {
            apply.put("fileType", request.fileType);
            apply.put("ext", upload.fileExtension);
        } catch (Exception ignored) {
        }
        WnsRequestSender.getInstance().sendRequestBytes(request.cmd, apply.toString().getBytes(StandardCharsets.UTF_8),
                new WnsRequestListener<byte[]>() {
                    @Override
                    public void notifyEvent(RequestFlags flags, int seq, long retCode, String errMsg, Object extra) {
                        Logger.warn(TAG, 1, "apply upload failed, code=", retCode, ", ", errMsg);
                        running = false;
                        listener.onError(upload.filePath, ErrorCodes.SERVER_ERROR_CODE, "apply upload failed: " + retCode);
                    }

                    @Override
                    public void notifyResult(RequestFlags flags, int seq, Object extra, byte[] response) {
                        try {
                            // Only malformed JSON fails here, because parse uses opt accessors. A
                            // reply missing fields is still used, and an expiredTime of 0 makes
                            // the next upload fetch again.
                            task = UploadTask.parse(new JSONObject(new String(response, StandardCharsets.UTF_8)));
                        } catch (Exception e) {
                            running = false;
                            listener.onError(upload.filePath, ErrorCodes.SERVER_ERROR_CODE, "bad upload grant");
                            return;
                        }
                        put(task, upload, listener);
                    }

                    @Override
                    public int getStatus() {
                        return request.requestId;
                    }
                });
        return 0;
    }

    private void put(final UploadTask grant, final UploadRequest upload, final UploadListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A new service is built for every upload from the grant's region, host and
                // temporary credentials.
                CosXmlServiceConfig config = new CosXmlServiceConfig.Builder().setRegion(grant.region).setHost(grant.host).builder();
                CosXmlService service = new CosXmlService(context, config, new SessionCredentialProvider(
                        grant.secretId, grant.secretKey, grant.token, grant.startTime, grant.expiredTime));
                // For example, prefix "img/", md5 "ab12" and extension "jpg" give "img/ab12.jpg",
                // so the same file content always maps to the same object name.
                String cosPath = grant.pathPrefix + Md5Utils.getFileMd5(upload.filePath) + "." + upload.fileExtension;
                PutObjectRequest put = new PutObjectRequest(grant.bucket, cosPath, upload.filePath);
                put.setProgressListener(new CosXmlProgressListener() {
                    @Override
                    public void onProgress(long complete, long target) {
                        listener.onProgress(upload.filePath, complete, target);
                    }
                });
                int code = ErrorCodes.UPLOAD_ERROR_CODE;
                String message = null;
                // Runs retryCount + 1 attempts, so retryCount 2 means up to three puts of the same
                // request, and 0 means one.
                for (int i = 0; i <= request.retryCount; i++) {
                    try {
                        PutObjectResult result = service.putObject(put);
                        running = false;
                        listener.onSuccess(upload.filePath, result.accessUrl);
                        return;
                    } catch (CosXmlServiceException e) {
                        // A service-side rejection reports SERVER_ERROR_CODE, and any other
                        // exception reports UPLOAD_ERROR_CODE; only the last attempt's code and
                        // message reach onError.
                        code = ErrorCodes.SERVER_ERROR_CODE;
                        message = e.getMessage();
                    } catch (Exception e) {
                        code = ErrorCodes.UPLOAD_ERROR_CODE;
                        message = e.getMessage();
                    }
                    Logger.warn(TAG, 1, "upload failed: ", message, ", path=", upload.filePath);
                }
                // Reached only after every attempt has failed.
                running = false;
                listener.onError(upload.filePath, code, message);
            }
        });
    }
}
