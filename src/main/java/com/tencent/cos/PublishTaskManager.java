/*
 * Process-wide entry point for publishing files. publishFile gives the request an id if none is
 * set, then hands it to a new FileUploader. That uploader's callbacks are logged and then
 * forwarded to the caller's listener. A separate map stores UploadTask objects by request id for
 * callers that register and look them up. The publish path shown here does not touch that map.
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.common.log.Logger;
import com.tencent.cos.upload.FileUploader;
import com.tencent.cos.upload.task.UploadTask;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传文件管理类
 */
public class PublishTaskManager {

    private static final String TAG = "d";
    /**
     * A plain HashMap with no locking around it.
     */
    private HashMap<Integer, UploadTask> tasks = new HashMap<>();
    /**
     * Starts at 0, so the first generated id is 1, distinct from the 0 that means unset.
     */
    private final AtomicInteger nextRequestId = new AtomicInteger();

    private PublishTaskManager() {

    }

    /**
     * The holder interface is initialized on the first call to getInstance, which creates the
     * single instance lazily. JVM class initialization runs only once, even when the first calls
     * are concurrent.
     */
    private interface InstanceHolder {
        PublishTaskManager INSTANCE = new PublishTaskManager();
    }

    public static PublishTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void clearTasks() {
        tasks.clear();
    }

    /**
     * A task whose isValid returns false is treated as absent, but it stays in the map.
     */
    public UploadTask getTask(int requestId) {
        UploadTask task = tasks.get(requestId);
        if (task != null && task.isValid()) {
            return task;
        }
        return null;
    }

    /**
     * A null task is ignored, and a task stored under an existing id replaces the old one.
     */
    public void putTask(int requestId, UploadTask task) {
        if (null != task) {
            tasks.put(requestId, task);
        }
    }

    public void publishFile(final Context context, final PublishRequest request, final PublishListener listener) {
        // A request without an id gets one, which the listener receives back.
        if (request.requestId == 0) {
            request.requestId = nextRequestId.incrementAndGet();
        }
        doPublish(context, request, listener);
    }

    private void doPublish(final Context context, final PublishRequest request, final PublishListener listener) {
        // Each call gets its own uploader, so concurrent publishes never share a busy flag, a
        // queue or byte counters.
        FileUploader uploader = new FileUploader(context);
        uploader.setListener(new PublishListener() {
            @Override
            public void onPublishProgress(int requestId, String filePath, int currentProgress, long allProgress) {
                if (listener != null) {
                    listener.onPublishProgress(requestId, filePath, currentProgress, allProgress);
                }
                if (Logger.isDebugEnabled()) Logger.log(TAG, 2, String.format("单个进度 : %d， 总进度 : %d",
                        currentProgress, allProgress));
            }

            @Override
            public void onPublishComplete(int requestId,  PublishResult result) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, 2,
                            "publishFile Result : " + result.code);
                    Logger.log(TAG, 2,
                            "publishFile Url : " + result.urls.toString());
                }
                if (listener != null) {
                    listener.onPublishComplete(requestId, result);
                }
            }
        });
        uploader.publishFile(request);
    }
}
