/*
 * Gives Weex pages a generic request call and three local-file upload calls. request encodes the
 * JSON body as UTF-8 and sends it through WnsRequestSender under the given command. Both listener
 * paths funnel into onResult, which answers with a map of errCode, errMsg and reqJson, plus
 * rspJson when bytes came back. The uploads check that the file exists and the network is up, then
 * submit a single-path PublishRequest to PublishTaskManager. The plain variants answer once, while
 * the progress variant streams keep-alive updates before a final result. Upload codes are -1 for a
 * missing file, -2 for no network, -3 for a failed upload and 0 for success.
 */
package com.tencent.weex.modules;

import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkModule extends BaseModule {
    public static final String TAG = "NetworkModule";
    /**
     * An empty command or body fails at once with -201 before anything is sent. A throw while
     * encoding or sending also maps to -201, with the exception message as errMsg.
     */
    @JSMethod
    public void request(final String serverCmd, final String reqJson, final JSCallback callback) {

        if (Logger.isColorLevel()) {
            Logger.info(TAG, 2, "reqeust serverCmd:" + serverCmd + " reqJson:" + reqJson);
        }

        if (TextUtils.isEmpty(serverCmd)) {
           Logger.error(TAG, 1, "request serverCmd is empty");
            onResult(callback, -201, "request serverCmd is empty", reqJson, null);
            return;
        }
        if (TextUtils.isEmpty(reqJson)){
            Logger.warn(TAG, 1, "request reqJson is empty");
            onResult(callback, -201, "request reqJson is empty", reqJson, null);
            return;
        }

        try {
            byte[] reqBytes = reqJson.getBytes("UTF-8");
            // On success the code is 0 and the raw response bytes are passed on. On an event the
            // listener's retCode becomes the errCode and no response bytes are kept.
            WnsRequestSender.getInstance().sendRequestBytes(serverCmd, reqBytes, new WnsRequestListener<byte[]>() {
                @Override
                public void notifyResult(final WnsRequestListener.RequestFlags requestFlags, int i, Object o, final byte[] rsp) {
                    if (Logger.isColorLevel()) {
                        Logger.info(TAG, 2, "onUISuccess serverCmd:" + serverCmd + " rspObjSize:" + (rsp == null ? -1 : rsp.length));
                    }

                    onResult(callback, 0, null, reqJson, rsp);
                }

                @Override
                public void notifyEvent(final WnsRequestListener.RequestFlags requestFlags, int i, final long retCode, final String errMsg, Object o) {

                    if (Logger.isColorLevel()) {
                        Logger.warn(TAG, 2, "onUIFailed serverCmd:" + serverCmd + " retCode:" + retCode + " errMsg:" + errMsg);
                    }

                    // The cast keeps only the low 32 bits of the long, so for example 4294967297L
                    // becomes 1.
                    onResult(callback, (int) retCode, errMsg, reqJson, null);
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            });
        } catch (Throwable e) {
            String errMsg = "request error:" + e.getMessage();
            Logger.error(TAG, 1, errMsg);
            onResult(callback, -201, errMsg, reqJson, null);
        }
    }

    /**
     * Builds the single reply map. errMsg and reqJson become "" when empty or null, so both keys
     * are always present. rspJson is added only for non-null bytes, and a decoding failure just
     * leaves it out. Nothing is sent when callback is null.
     */
    private void onResult(JSCallback callback, int retCode, String errMsg, String reqJson, byte[] rspBytes) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("errCode", retCode);
        if (!TextUtils.isEmpty(errMsg)) {
            resultMap.put("errMsg", errMsg);
        } else {
            resultMap.put("errMsg", "");
        }
        if (!TextUtils.isEmpty(reqJson)) {
            resultMap.put("reqJson", reqJson);
        } else {
            resultMap.put("reqJson", "");
        }
        if (rspBytes != null) {
            try {
                String rspJson = new String(rspBytes, "UTF-8");
                resultMap.put("rspJson", rspJson);
            } catch (Throwable e) {
                Logger.error(TAG, 1, "onResult error:" + e.getMessage());
            }
        }
        if (callback != null) {
            callback.invoke(resultMap);
        }
    }

    /**
     * Same flow as uploadLocalFile, but errMsg is null in every case and progress is ignored.
     */
    @JSMethod
    public void uploadLocalImage(String localPath,final JSCallback callback) {
        // A null localPath throws from the File constructor before any callback is made.
        File localFile = new File(localPath);
        if (!localFile.exists())
        {
            callbackUploadResult(callback, -1, null, null);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            callbackUploadResult(callback, -2, null, null);
            return;
        }
        List<String> filePaths = new ArrayList<String>();
        filePaths.add(localPath);
        PublishRequest request = new PublishRequest();
        // Two retries, non-resumable, with a fixed command string. All three upload methods build
        // this same request.
        request.retryCount = 2;
        request.filePaths = filePaths;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        request.resumable = false;
        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, new PublishListener() {
            @Override
            public void onPublishComplete(int retCode, PublishResult publishResult) {
                // The url is looked up with the same localPath used in filePaths, so the key
                // matches what was submitted.
                if (publishResult.code == 0) {
                    String url = publishResult.urls.get(localPath);
                    callbackUploadResult(callback, 0, null, url);
                } else {
                    callbackUploadResult(callback, -3, null, null);
                }
            }

            @Override
            public void onPublishProgress(int retCode, String filePath, int singlePercent, long totalPercent) {
            }
        });
    }

    /**
     * Like uploadLocalImage, but each step is logged and failures carry a short reason in errMsg.
     */
    @JSMethod
    public void uploadLocalFile(String localPath, final JSCallback callback) {
        Logger.warn(TAG, 1, "uploadLocalFile, localPath=", localPath);
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            Logger.warn(TAG, 1, "uploadLocalFile, file not exist");
            callbackUploadResult(callback, -1, "file not exist", null);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.warn(TAG, 1, "uploadLocalFile, network unavailable");
            callbackUploadResult(callback, -2, "network unavailable", null);
            return;
        }
        List<String> filePaths = new ArrayList<String>();
        filePaths.add(localPath);
        PublishRequest request = new PublishRequest();
        request.retryCount = 2;
        request.filePaths = filePaths;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        request.resumable = false;
        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, new PublishListener() {
            @Override
            public void onPublishComplete(int retCode, PublishResult publishResult) {
                Logger.warn(TAG, 1, "uploadLocalFile, onPublishComplete retCode=", publishResult.code);
                if (publishResult.code == 0) {
                    String url = publishResult.urls.get(localPath);
                    Logger.warn(TAG, 1, "uploadLocalFile, onPublishComplete url=", url);
                    callbackUploadResult(callback, 0, null, url);
                } else {
                    callbackUploadResult(callback, -3, "upload failed", null);
                }
            }

            @Override
            public void onPublishProgress(int retCode, String filePath, int singlePercent, long totalPercent) {
                Logger.warn(TAG, 1, "uploadLocalFile, onPublishProgress filePath=", filePath, ", singlePercent=", singlePercent, ", totalPercent=", totalPercent);
            }
        });
    }

    /**
     * Sends a one-shot reply. Null errMsg or url values go into the map as they are, unlike
     * onResult, which replaces them with "".
     */
    private void callbackUploadResult(JSCallback callback, int errCode, String errMsg, String url) {
        if (callback != null) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("errCode", errCode);
            resultMap.put("errMsg", errMsg);
            resultMap.put("url", url);
            callback.invoke(resultMap);
        }
    }

    /**
     * The ProgressCallback is created before validation, so even the early -1 and -2 failures go
     * through sendResult. Those calls use progress 0 and end the callback.
     */
    @JSMethod
    public void uploadLocalFileWithProgress(String localPath, final JSCallback callback) {
        Logger.info(TAG, 1, "uploadLocalFileWithProgress, localPath=" + localPath);

        final ProgressCallback progressCallback = new ProgressCallback(localPath, callback);

        File localFile = new File(localPath);
        if (!localFile.exists()) {
            Logger.warn(TAG, 1, "uploadLocalFileWithProgress, file not exist");
            progressCallback.sendResult(-1, "file not exist", null, 0, false);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.warn(TAG, 1, "uploadLocalFileWithProgress, network unavailable");
            progressCallback.sendResult(-2, "network unavailable", null, 0, false);
            return;
        }

        List<String> filePaths = new ArrayList<String>();
        filePaths.add(localPath);
        PublishRequest request = new PublishRequest();
        request.retryCount = 2;
        request.filePaths = filePaths;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        request.resumable = false;
        // The ProgressCallback itself is the publish listener, so progress and completion both
        // reach the same JSCallback.
        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, progressCallback);
    }

    /**
     * Streams upload progress to one JSCallback. Intermediate updates use invokeAndKeepAlive so
     * the page can receive more, and completion or failure uses invoke, which ends it. A single
     * resultMap is reused and overwritten on every send.
     */
    private static class ProgressCallback implements PublishListener {
        /**
         * Last percent forwarded. It starts at 0, so an initial 0% report is never sent.
         */
        private int lastPercent;
        private Map resultMap = new HashMap();
        private final String localPath;
        private final JSCallback callback;

        public ProgressCallback(String localPath, JSCallback callback) {
            this.localPath = localPath;
            this.callback = callback;
        }

        @Override
        public void onPublishProgress(int retCode, String filePath, int singlePercent, long totalPercent) {
            // Only a changed percent is forwarded. For example, reports of 5, 5 and 12 send two
            // updates, 5 and 12.
            if (singlePercent != lastPercent) {
                lastPercent = singlePercent;
                // errCode 10 marks an upload still in progress
                int progress = 10;
                sendResult(progress, null, null, singlePercent, true);

                if (Logger.isColorLevel()) {
                    Logger.info(TAG, 2, "onPublishProgress, singlePercent=" + singlePercent);
                }
            }
        }

        @Override
        public void onPublishComplete(int retCode, PublishResult publishResult) {
            Logger.info(TAG, 1, "uploadLocalFileWithProgress, onPublishComplete retCode=" + publishResult.code);
            if (publishResult.code == 0) {
                String url = publishResult.urls.get(localPath);
                Logger.info(TAG, 1, "uploadLocalFileWithProgress, onPublishComplete url=" + url);

                // Completion reports progress 100 and closes the callback.
                sendResult(0, null, url, 100, false);

            } else {
                sendResult(-3, "upload failed", null, 0, false);
            }
        }

        /**
         * keepAlive chooses between invokeAndKeepAlive and the final invoke. Callers pass true
         * only for intermediate progress.
         */
        public void sendResult(int errCode, String errMsg, String url, int progress, boolean keepAlive) {
            if (callback != null) {
                resultMap.put("errCode", errCode);
                resultMap.put("errMsg", errMsg);
                resultMap.put("url", url);
                resultMap.put("progress", progress);
                if (keepAlive) {
                    callback.invokeAndKeepAlive(resultMap);
                } else {
                    callback.invoke(resultMap);
                }
            }
        }

    }
}
