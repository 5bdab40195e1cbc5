/*
 * Runs a background safety check on one photo and exposes its outcome as a status code. startCheck
 * stores the path and runs mJob on TaskExecutor; the job compresses the image, then posts the
 * upload as a second task, and the upload listener sends the resulting URL in a report request
 * whose callbacks set the final status. Callers poll getStatus, which reads an AtomicInteger
 * shared by these threads.
 */
package com.tencent.kapu.safety;

import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.activity.photo.compress.CompressInfo;
import com.tencent.kapu.activity.photo.compress.ImageCompressor;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.util.FileUtils;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import protocol.safety.SafeSeries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupPhotoSafetyChecker implements Serializable {
    public static final String TAG = "GroupPhotoSafetyChecker";

    private String mPath;
    private String mCompressedPath;

    /**
     * Only the check sets 3: an empty URL or error code 116001 rejects, while an upload error, a
     * missing result or any other report error ends at 2.
     */
    private AtomicInteger mStatus = new AtomicInteger(0);//0=pending,1=in progress,2=passed,3=rejected
    private Runnable mJob = new Runnable() {
        @Override
        public void run() {
            mStatus.set(1);
            // Status becomes 1 before compression, so a caller polling during compression and
            // upload sees in-progress, not pending.
            mCompressedPath = compressImage();
            uploadInBackground();
        }
    };

    private PublishListener mUploadLis = new PublishListener() {
        @Override
        public void onPublishComplete(int requestId, PublishResult result) {
            if (Logger.isDebugEnabled() && result != null && result.urls != null) {
                Logger.info(TAG, 2, "result ", result.code, ",Url : ", result.urls.toString(), ",requestId : ", requestId);
            }
            // A null result or null URL map counts as passed (2), not rejected.
            if (result != null && result.urls != null) {
                if (result.code == 0) { // 云上传 OK
                    // The URL map is looked up by the same local path that uploadPic sent, so the
                    // key must be the compressed or fallback path, not mPath when they differ.
                    String url = result.urls.get(mCompressedPath);
                    if (TextUtils.isEmpty(url)){
                        mStatus.set(3);
                        return;
                    }

                    SafeSeries.ReportRequest req = (SafeSeries.ReportRequest) SafeSeries.ReportRequest.newBuilder()
                            .setBusinessId(1301201)
                            .setUid(AccountManager.getInstance().getUid())
                            .setUrl(url)
                            .build();
                    WnsRequestSender.getInstance().sendRequest(false, "cmshowar_safe_series.report_sc", req,
                            SafeSeries.ReportResponse.getDefaultInstance(), new WnsRequestListener<SafeSeries.ReportResponse>() {
                                @Override
                                public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int i, Object context, SafeSeries.ReportResponse response) {
                                    Logger.info(TAG, 1, "[onUISuccess],pass.");
                                    mStatus.set(2);
                                }

                                @Override
                                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int i, long retCode, String errMsg, Object context) {
                                    Logger.info(TAG, 1, "[onUIFailed], retCode:" + retCode + ",errMsg:" + errMsg);

                                    // Only return code 116001 rejects; every other return code
                                    // here is treated as passed.
                                    if (retCode == 116001){
                                        mStatus.set(3);
                                    }else {
                                        mStatus.set(2);
                                    }
                                }

                                @Override
                                public int getStatus() {
                                    return 0;
                                }
                            });
                } else {
                    Logger.info(TAG, 1, "upload pic fails.");
                    mStatus.set(2);
                }
            } else {
                mStatus.set(2);
            }
        }

        @Override
        public void onPublishProgress(int requestId, String path, int percent, long fingerId) {
        }
    };

    private void uploadInBackground() {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                uploadPic(mUploadLis);
            }
        });
    }

    private void uploadPic(PublishListener uploadListen) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[uploadPic]");
        }

        List<String> list = new ArrayList<>();
        // The upload list holds just one file, the path chosen by compressImage.
        list.add(mCompressedPath);

        PublishRequest req = new PublishRequest();
        // Two retries and resumable upload are requested for this single file.
        req.retryCount = 2;
        req.filePaths = list;
        req.cmd = "cmshowar_cos_auth.apply_upload_file";
        req.resumable = true;
        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), req, uploadListen);
    }

    // Falls back to the original path when compression fails.
    private String compressImage() {
        CompressInfo info = new CompressInfo(mPath, 0);

        // Any of three failures falls back to mPath: the compressor returns false, gives no
        // destination path, or names a file that does not exist. Example: compress returns true
        // but destPath is empty, so the original path is uploaded uncompressed.
        if (!ImageCompressor.compress(info) || TextUtils.isEmpty(info.destPath) || !FileUtils.fileExists(info.destPath)) {
            Logger.info(TAG, 1, "compress error.");
            return mPath;
        } else {
            return info.destPath;
        }
    }

    public void startCheck(String path) {
        // An empty or null path returns early and leaves the status unchanged, so it stays 0 if no
        // check ever started.
        if (TextUtils.isEmpty(path)) {
            Logger.info(TAG, 1, "path is null.");
            return;
        }
        mPath = path;
        // Every call reuses the same mJob and status object, so a second call overwrites mPath and
        // resets the status to 1 when the job runs.
        TaskExecutor.getInstance().execute(mJob);

    }

    public int getStatus() {
        return mStatus.get();
    }

    public String getPath() {
        return mPath;
    }
}
