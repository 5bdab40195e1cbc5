/*
 * Uploads the files of one publish request one after another through an UploadSession.
 * pendingPaths is a queue whose head is the file in flight. Each success, error or missing file
 * drops the head and starts the next, so files are never sent in parallel. Progress and the final
 * result go to the listener, mostly posted onto the main thread through mainHandler. The uploading
 * flag, byte counters and collected URLs live on the instance and are never reset;
 * PublishTaskManager creates a fresh instance for each publish.
 */
package com.tencent.cos.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.upload.task.UploadListener;
import com.tencent.cos.upload.task.UploadRequest;
import com.tencent.cos.upload.task.UploadSession;
import com.tencent.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件上传类
 */
public class FileUploader {

    private static final String TAG = "a";
    /**
     * Sum of the byte lengths of the queued files that existed at the start; this is the
     * denominator for overall progress.
     */
    private long totalSize;
    /**
     * Bytes of files already finished, added when a file's progress reaches 100 percent.
     */
    private long uploadedSize;
    /**
     * True while a file is in flight; publishFile ignores new requests while it is set.
     */
    private boolean uploading;
    private Handler mainHandler;
    private int requestId;
    private PublishListener listener;
    /**
     * Paths still to upload; index 0 is always the file currently being sent.
     */
    private List<String> pendingPaths = new ArrayList<>();
    private Context context;

    /**
     * Maps file name to URL for each successful upload; a repeated name overwrites its earlier
     * URL.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();

    private UploadSession session = null;

    public FileUploader(Context context) {
        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper());
    }

    public void setListener(PublishListener listener) {
        this.listener = listener;
    }

    /**
     * Invalid input and a busy uploader are only logged; the listener is not called in those
     * cases.
     */
    public void publishFile(PublishRequest request) {
        if (uploading) {
            Logger.log(TAG, 2, "there is existing publish task");
            return;
        }
        if (request == null) {
            Logger.log(TAG, 2, "publishFile invalid param");
            return;
        }
        if (request.filePaths == null || request.filePaths.size() == 0) {
            Logger.log(TAG, 2, "publishFile filePath is null or size is 0");
            return;
        }
        if (TextUtils.isEmpty(request.cmd)) {
            Logger.log(TAG, 2, "publishFile cmd is null");
            return;
        }
        requestId = request.requestId;
        // The session is built from the first request and reused for later ones.
        if (session == null) {
            session = new UploadSession(context, request);
        }
        pendingPaths.addAll(request.filePaths);
        // Adds to totalSize rather than replacing it.
        computeTotalSize();
        uploadFile(pendingPaths.get(0));  // 从第1个开始
    }

    private void uploadFile(String filePath) {
        // A missing or non-regular file is skipped. If it was the last one, the request ends with
        // code 1014, reported directly on the current thread rather than through mainHandler.
        if (!fileExists(filePath)) {
            if (pendingPaths.size() > 0) {
                pendingPaths.remove(0);
            }
            if (pendingPaths.size() > 0) {
                uploadFile(pendingPaths.get(0));
            } else {
                PublishResult result = new PublishResult();
                result.code = 1014;
                result.message = "filePath is not exists !";
                listener.onPublishComplete(requestId, result);
                uploading = false;
            }
            return;
        }
        final UploadRequest uploadInfo = new UploadRequest(getFileExtension(filePath), filePath);
        // A return of 0 from startUpload marks this uploader busy. Any other value clears the flag
        // and the queue, and reports that value as the result code.
        final int ret = session.startUpload(uploadInfo, new UploadListener() {
            @Override
            public void onSuccess(String fileName, String url) {
                // Clears the session's running flag before the queue advances to the next file.
                session.running = false;
                uploadedUrls.put(fileName, url);
                if (pendingPaths.size() > 0) {
                    pendingPaths.remove(0);
                }
                if (pendingPaths.size() > 0) {
                    Logger.log(TAG, 2, "继续上传其他文件");
                    uploadFile(pendingPaths.get(0));
                } else {
                    uploading = false;
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    PublishResult result = new PublishResult();
                                    result.code = 0;
                                    result.message = "publish success";
                                    result.urls.putAll(uploadedUrls);
                                    listener.onPublishComplete(requestId, result);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String fileName, final int errorCode, final String errorMsg) {
                session.running = false;
                if (pendingPaths.size() > 0) {
                    pendingPaths.remove(0);
                }
                if (pendingPaths.size() > 0) {
                    uploadFile(pendingPaths.get(0));
                } else {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    PublishResult result = new PublishResult();
                                    result.code = errorCode;
                                    result.message = errorMsg;
                                    listener.onPublishComplete(requestId, result);
                                }
                            }
                        });
                    }
                    uploading = false;
                }
            }

            @Override
            public void onProgress(final String fileName, final long fileUploaded, final long fileSize) {
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // For example, 50 of 200 bytes gives 25.
                                int currentProgress = (int) (fileUploaded * 100 / fileSize);
                                long allProgress = 0;
                                if (totalSize != 0) {
                                    // For example, with 300 bytes in total: once a 100-byte first
                                    // file finishes, uploadedSize is 100. At 50 bytes into the
                                    // second file, the result is (100 + 50) * 100 / 300 = 50.
                                    allProgress = (uploadedSize + fileUploaded) * 100 / totalSize;
                                } else {
                                    Logger.warn(TAG, 1, "ALLFileSize = 0");
                                }
                                listener.onPublishProgress(requestId, fileName, currentProgress, allProgress);
                                // This runs after the report, so the finished file's bytes are not
                                // counted twice in that last callback.
                                if (currentProgress == 100) {
                                    uploadedSize += fileSize;  // 文件传完后记录已上传该文件的大小
                                }
                            }
                        }
                    });
                }
            }
        });
        if (ret == 0) {
            uploading = true;
        } else {
            uploading = false;
            // Clearing the queue stops any later files, and the failure code is posted to the main
            // thread.
            pendingPaths.clear();
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            PublishResult result = new PublishResult();
                            result.code = ret;
                            result.message = "start upload failed";
                            listener.onPublishComplete(requestId, result);
                        }
                    }
                });
            }
        }
    }

    /**
     * isFile already implies existence. Directories, missing paths and any exception all give
     * false.
     */
    private boolean fileExists(String filePath) {
        boolean flag = false;
        try {
            File fo = new File(filePath);
            if (fo.isFile() && fo.exists()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Paths that do not exist, or that throw, add nothing to the total.
     */
    private void computeTotalSize() {
        for (String path : pendingPaths) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    totalSize += file.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文件扩展名
     */
    public static String getFileExtension(String filename) {
        // Returns the text after the last dot: "photo.jpg" gives "jpg" and "a.tar.gz" gives "gz".
        // A name with no dot, an empty name or null gives an empty string.
        if (filename != null && filename.length() != 0) {
            String extension = "";
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex != -1) {
                extension = filename.substring(dotIndex + 1);
            }
            return extension;
        } else {
            return "";
        }
    }

    /**
     * A null path gives an empty string and a missing file gives null. If hashing throws, the MD5
     * of the path string's bytes is returned instead.
     */
    public static  String getFileMd5 (String path) {
        if (path == null) {
            return "";
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                return Md5Utils.getFileMd5(path);
            }
            return null;
        } catch (Throwable th) {
            Logger.log("getFileMd5", 2, "getFileMd5 : " + th.toString());
            return Md5Utils.getMd5(path.getBytes());
        }
    }
}
