/*
 * Takes a local work, either one video or a set of images, from commit through optional
 * compression and file upload to a final feed-publish request, and reports progress to registered
 * listeners. commitWorks stores the work in worksMap and pendingIds and persists it. It then sends
 * videos through prepareVideoCompress or generateKeyFrames, and images through compressImages;
 * every path ends in uploadWorks, whose completion callback fills in remote URLs and calls
 * sendWorks. Each stage reports through WorksNotifier, whose observer ListenerDispatcher caches
 * the latest event per request id and passes it to every listener. Video compression runs in
 * UtilsService and answers through a ResultReceiver, while compressHandler polls every 15 seconds
 * to give up on compressions that stall.
 */
package com.tencent.kapu.managers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.photo.compress.CompressInfo;
import com.tencent.kapu.activity.photo.compress.ImageCompressor;
import com.tencent.kapu.data.db.LocalWorksInfo;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.service.UtilsService;
import com.tencent.kapu.ssomodel.create.PublishFeedReq;
import com.tencent.kapu.ssomodel.create.PublishFeedRsp;
import com.tencent.util.BitmapUtils;
import com.tencent.util.FileUtils;
import com.tencent.util.LocationHelper;
import com.tencent.util.SystemInfo;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorksUploadManager {
    public static final String TAG = "d";
    protected final int mode = 1;
    /**
     * Handles message 1, the compression timeout poll. new Handler() binds to the looper of the
     * thread that constructs the manager, so the poll runs on that thread.
     */
    protected Handler compressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Logger.error(TAG, 2, "handleMessage compress video check");
                boolean flag = false;
                // Only works that are still pending and flagged as compressing are examined; all
                // others are skipped.
                for (Integer localRequestId : pendingIds) {
                    final LocalWorksInfo info = worksMap.get(localRequestId);
                    if (info == null || !info.mIsCompressingVideo) {
                        continue;
                    }
                    //  判定是否需要继续查询
                    long curTime = System.currentTimeMillis();
                    // A work keeps waiting only while the utils service process is alive and at
                    // most one hour has passed since compression began. A current time earlier
                    // than the start time also counts as expired.
                    boolean isUtilsServerProcessExist = SystemInfo.isProcessRunning("com.tencent.kapu:utils");
                    Logger.error(TAG, 2, "handleMessage video check isUtilsServerProcessExist:" + isUtilsServerProcessExist + " curTime:" + curTime + " StartTime:" + info.mCompressVideoStartTime);
                    if (isUtilsServerProcessExist && (curTime >= info.mCompressVideoStartTime &&
                            curTime - info.mCompressVideoStartTime <= 60 * 60 * 1000L)) {
                        flag = true;
                        continue;
                    }
                    // Clearing mIsCompressingVideo makes onCompressResult ignore any result that
                    // arrives later, so the work is not uploaded twice. generateKeyFrames then
                    // continues with the uncompressed source file.
                    info.mIsCompressingVideo = false;
                    info.mCompressVideoStartTime = 0;
                    info.isNeedCompressVideo = false;

                    //  进入这里，认为超时
                    generateKeyFrames(info);

                    //  保存状态
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The cleared flags are persisted on a background thread, so a
                            // reloaded work is not marked as compressing.
                            info.prepareForSavingDb();
                            KapuApp.getAppRuntime().getStorage().save(info);
                        }
                    });

                    Logger.error(TAG, 2, "handleMessage compress video outoftime");
                }

                //  判定是否需要继续查询
                if (flag) {
                    // The poll is rescheduled only while at least one work is still waiting;
                    // otherwise polling stops until prepareVideoCompress posts again.
                    compressHandler.sendEmptyMessageDelayed(1, 15 * 1000L);
                }
            }
        }
    };

    protected WnsRequestSender wnsService = WnsRequestSender.getInstance();
    /**
     * Three worker threads are shared by cover extraction and image compression, so at most three
     * such jobs run at once.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * This counter is added to a time-based random number to build each new local request id.
     */
    protected Integer requestIdSeed = 0;
    /**
     * Holds the works known to this manager, keyed by local request id; the upload and publish
     * callbacks look their work up here.
     */
    protected HashMap<Integer, LocalWorksInfo> worksMap = new HashMap<Integer, LocalWorksInfo>();
    /**
     * Holds the ids of works not yet published; an id is removed on successful publish or on
     * deletion.
     */
    protected ArrayList<Integer> pendingIds = new ArrayList<Integer>();
    protected WorksNotifier notifier;
    /**
     * Holds the id of the last committed work, or -1; addListener replays that work's latest event
     * to each new listener.
     */
    private int lastRequestId = -1;
    private ListenerDispatcher listenerDispatcher = new ListenerDispatcher();
    protected PublishListener uploadCallback = new PublishListener() {

        @Override
        public void onPublishProgress(int requestId, String filePath, int singlePercent, long totalPercent) {
            if (Logger.isVerboseEnabled()) {
                Logger.info(TAG, 3, "onPublishProgress requestId:" + requestId + " singlePercent:" + singlePercent + " totalPercent:" + totalPercent + " filePath:" + filePath);
            }

            // A plain upload fills 0 to 99 percent, so a totalPercent of 100 gives 99; only the
            // publish success event reports 100.
            int localProcess = (int) (totalPercent * 0.99f);

            LocalWorksInfo worksInfo = worksMap.get(requestId);
            // A positive compression start time means compression already filled the first half,
            // so upload maps to 50 to 99. For example, totalPercent 40 gives (int)19.6 + 50 = 69.
            // Only the timeout path resets this time to 0, so after a finished compression the
            // upload stays in the upper half.
            if (worksInfo != null && worksInfo.mCompressVideoStartTime > 0) {
                localProcess = (int) ((totalPercent * 49L) / (float) 100f) + 50;
            }

            notifier.notifyState(requestId, 1, localProcess);

        }

        @Override
        public void onPublishComplete(int requestId, PublishResult result) {
            if (Logger.isDebugEnabled()) {
                Logger.info(TAG, 2, "onPublishComplete requestId:" + requestId + " retCode:" + result.code + " retMsg : " + result.message);
            }
            // Only a non-null result with code 0 takes the success path. urls is looked up by each
            // local file path to get the remote URL for that file.
            if (result != null && result.code == 0) {
                LocalWorksInfo worksInfo = worksMap.get(requestId);
                if (worksInfo != null) {

                    // Type 1 is the value commitWorks treats as video. The video URL, and the
                    // cover URL when a cover file exists, both come from the map.
                    if (worksInfo.mFeeds.get(0).type == 1 && result.urls.size() > 0) {
                        worksInfo.mFeeds.get(0).url = result.urls.get(worksInfo.mFeeds.get(0).resFilePath);
                        if (!TextUtils.isEmpty(worksInfo.mFeeds.get(0).coverFilePath) && FileUtils.fileExists(worksInfo.mFeeds.get(0).coverFilePath)) {
                            worksInfo.mFeeds.get(0).cover = result.urls.get(worksInfo.mFeeds.get(0).coverFilePath);
                        }
                        // Publishing starts only after the URLs are filled in; the publish
                        // response then decides the final state.
                        sendWorks(worksInfo);

                        if (Logger.isDebugEnabled()) {
                            Logger.info(TAG, 2, "onPublishComplete video url: videoURL:" + worksInfo.mFeeds.get(0).url
                                    + " coverURL:" + worksInfo.mFeeds.get(0).cover);
                        }

                    } else if (result.urls != null && result.urls.size() > 0) {
                        // For image works, each feed's URL is looked up by that feed's own
                        // resFilePath.
                        for (int i = 0; i < worksInfo.mFeeds.size(); i++) {
                            worksInfo.mFeeds.get(i).url = result.urls.get(worksInfo.mFeeds.get(i).resFilePath);
                        }
                        sendWorks(worksInfo);
                    } else {
                        // A success with no URLs ends here with only a log line, and listeners get
                        // no state change.
                        if (Logger.isDebugEnabled()) {
                            Logger.info(TAG, 2, "onPublishComplete err. type:" + worksInfo.mFeeds.get(0).type
                                    + " videoURL:" + result.cosPath
                                    + " fileURLs:" + result.urls);
                        }
                    }

                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.info(TAG, 2, "onPublishComplete err. worksInfo is null");
                    }
                }

            } else {
                // 失败,通知界面更新
                LocalWorksInfo worksInfo = worksMap.get(requestId);
                // A failed or null result marks the work with state 3 and tells listeners, with
                // progress reset to 0.
                if (worksInfo != null) {
                    worksInfo.mState = 3;
                }

                notifier.notifyState(requestId, 3, 0);
            }
        }
    };

    public WorksUploadManager() {
        // The dispatcher is attached before preloadWorks runs, so events from reloaded works reach
        // listeners.
        notifier = new WorksNotifier();
        notifier.addObserver(listenerDispatcher);

        preloadWorks();
    }

    public static WorksUploadManager getInstance() {
        // The instance is built the first time SingletonHolder is touched, which is the first call
        // to this method.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(WorksStateListener listener) {
        if (listener == null)
            return;

        // Adding a new listener replays the cached event for lastRequestId to it at once.
        listenerDispatcher.addListener(listener);
    }

    /**
     * 移除监听器
     *
     * @param listener
     */
    public void removeListener(WorksStateListener listener) {
        if (listener == null)
            return;

        listenerDispatcher.removeListener(listener);
    }

    /**
     * 通知监听器
     */
    private final void notifyListener(WorksStateListener listener, StateEvent e) {
        // feedId is passed only for the publish success event, which carries a response; every
        // other event gives null.
        if (listener != null && e != null)
            listener.onStateChanged(e.localRequestId, e.state, e.process,
                    e.publishRsp != null ? e.publishRsp.feed_id : null);
    }

    /**
     * 根据ID删除本地作品缓存
     *
     * @param requestId
     */
    public void removeWorks(int requestId) {
        // An unknown id does nothing.
        if (worksMap.containsKey(requestId)) {
            final LocalWorksInfo info = worksMap.get(requestId);
            worksMap.remove(requestId);
            // Integer.valueOf forces removal by value; passing the plain int would call the
            // remove-by-index overload instead.
            pendingIds.remove(Integer.valueOf(requestId));
            // The stored row with a matching mLocalRequestId is deleted on a background thread,
            // after the in-memory entries are gone.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String mIcon = String.valueOf(info.mLocalRequestId);
                    KapuApp.getAppRuntime().getStorage().delete(info, "mLocalRequestId=?", new String[]{mIcon});
                }
            });
        }
    }

    /**
     * 预加载本地缓存的作品
     */
    public void preloadWorks() {
        // The load runs asynchronously, so reloaded works appear in worksMap some time after the
        // constructor returns.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<LocalWorksInfo> infoList = KapuApp.getAppRuntime().getStorage().queryAll(LocalWorksInfo.class);
                if (infoList != null) {
                    for (LocalWorksInfo info : infoList) {
                        // A reloaded work is treated as interrupted: state 3 is set and announced
                        // with progress 0, and the work can be resubmitted through
                        // commitWorksById.
                        info.mState = 3;
                        info.prepareWhenLoadedFromDb();

                        worksMap.put(info.mLocalRequestId, info);
                        pendingIds.add(info.mLocalRequestId);
                        notifier.notifyState(info.mLocalRequestId, 3, 0);

                        if (Logger.isDebugEnabled()) {
                            Logger.info(TAG, 2, "preloadLocakWorksInfo id:" + info.mLocalRequestId);
                        }
                    }
                }

            }
        });


    }

    /**
     * 生成视频的首帧图
     *
     * @param info
     */
    protected void generateKeyFrames(final LocalWorksInfo info) {
        Logger.debug(TAG, 1, "generateKeyFrames worksInfo:" + info);
        // A null work produces no upload and no state change.
        if (info == null) {
            return;
        }

        // An existing cover path is used as is, and the upload starts on the calling thread.
        // Otherwise the first frame is extracted on the executor first.
        if (!TextUtils.isEmpty(info.mFeeds.get(0).coverFilePath)) {
            Logger.debug(TAG, 1, "generateKeyFrames exist");
            uploadWorks(info);
        } else {

            Runnable run = new Runnable() {

                @Override
                public void run() {
                    Logger.debug(TAG, 1, "generateKeyFrames run worksInfo:" + info);

                    // The retriever decodes the frame at time 0 from the first feed's current
                    // resFilePath.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(info.mFeeds.get(0).resFilePath);
                        //  获取视频首帧作为封面
                        Bitmap bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 1, "generateKeyFrames bitmap " + (bitmap != null));
                        }

                        if (bitmap != null) {

                            String tempDir = FileUtils.getTempDir(BaseApplication.getContext());
                            // Without a temp dir no cover file is written, but the upload below
                            // still runs.
                            if (!TextUtils.isEmpty(tempDir)) {
                                //  写入到图片中
                                String videoFrameFilePath = tempDir
                                        + "cover_"
                                        + info.mLocalRequestId
                                        + "_"
                                        + System.currentTimeMillis();
                                // The frame is written at quality 90 to a file named
                                // cover_<id>_<millis>, for example cover_864101_<millis>.
                                BitmapUtils.saveAsJpeg(bitmap, Bitmap.CompressFormat.JPEG, 90, videoFrameFilePath);

                                info.mFeeds.get(0).coverFilePath = videoFrameFilePath;

                                Logger.debug(TAG, 1, "generateKeyFrames complete +  " + videoFrameFilePath);

                                // The bitmap is recycled only after the JPEG has been written.
                                bitmap.recycle();
                            }

                        }

                    } catch (Throwable e) {
                        // Any failure, including an unreadable source, is only logged. The upload
                        // below still runs without a cover, because uploadWorks adds the cover
                        // only when its file exists.
                        Logger.error(TAG, 1, "generateKeyFrames err:" + e.getMessage());
                    } finally {

                        try {
                            mmr.release();
                        } catch (Throwable m) {
                            if (Logger.isDebugEnabled()) {
                                Logger.info(TAG, 2, "generateKeyFrames mmr error1:" + m.getMessage());
                            }
                        }

                    }

                    // This call runs on every path through the task, so a work does not stop at
                    // the cover step.
                    uploadWorks(info);
                }

            };

            executor.execute(run);
        }
    }

    /**
     * 提交作品
     *
     * @param info
     */
    public int commitWorks(final LocalWorksInfo info) {
        // Returns -1 when the work is null or has no feeds; otherwise returns the work's local
        // request id.
        if (info == null || info.mFeeds == null || info.mFeeds.size() <= 0) {
            return -1;
        }

        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "commitWorks worksInfo:" + info);
        }

        boolean isVideo = (info.mFeeds.get(0).type == 1);
        // An id is assigned only once. A resubmitted work keeps its id, so its map entry, pending
        // entry and stored row are reused.
        if (info.mLocalRequestId == 0) {
            Random random = new Random(System.currentTimeMillis());
            // The cast applies to the milliseconds alone, the int product wraps, and /100*100
            // drops the last two digits. For example, 123456 * 7 = 864192 becomes 864100, and with
            // seed 1 the id is 864101.
            int nRandTmp = (int) System.currentTimeMillis() * random.nextInt() / 100 * 100;
            synchronized (requestIdSeed) {
                requestIdSeed = requestIdSeed + 1;
                info.mLocalRequestId = nRandTmp + requestIdSeed;
            }
        }

        // A resubmitted work must not get a second pending entry.
        if (!pendingIds.contains(info.mLocalRequestId)) {
            pendingIds.add(info.mLocalRequestId);
        }

        worksMap.put(info.mLocalRequestId, info);

        // State 1 with progress 0 is announced before any processing starts. The work is then
        // saved, so a restart can reload it through preloadWorks.
        info.mState = 1;
        notifier.notifyState(info.mLocalRequestId, 1, 0);

        //  保存状态
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                info.prepareForSavingDb();
                KapuApp.getAppRuntime().getStorage().save(info);
            }
        });


        // Videos flagged for compression go to prepareVideoCompress, other videos go straight to
        // cover extraction, and image works are compressed first.
        if (isVideo) {
            //  视频需要判定是否需要压缩
            if (info.isNeedCompressVideo) {
                prepareVideoCompress(info);
            } else {
                generateKeyFrames(info);
            }
        } else {
            compressImages(info);
        }

        // lastRequestId is set here so that a listener added later is sent this work's latest
        // state.
        lastRequestId = info.mLocalRequestId;

        return info.mLocalRequestId;
    }

    public int commitWorksById(int requestId) {
        // Only ids already in worksMap can be resubmitted, such as those loaded by preloadWorks;
        // an unknown id gives -1.
        LocalWorksInfo info = worksMap.get(requestId);
        if (info == null) {
            return -1;
        }

        return commitWorks(info);
    }

    /**
     * 删除本地作品
     *
     * @param requestId
     * @return
     */
    public boolean deleteWorks(int requestId) {
        // Returns false only for an unknown id.
        LocalWorksInfo info = worksMap.get(requestId);
        if (info == null)
            return false;

        removeWorks(requestId);

        //更新lastRequestId
        if (lastRequestId == requestId) {
            // Resetting to -1 stops new listeners from being sent the deleted work's last event.
            lastRequestId = -1;
        }
        return true;
    }

    /**
     * 压缩用户选择的图片
     *
     * @param info
     */
    private void compressImages(final LocalWorksInfo info) {
        // Compression runs on the executor, and the same task starts the upload once every image
        // has been handled.
        Logger.debug(TAG, 1, "compressImage localWorksInfo:" + info);
        Runnable run = new Runnable() {

            @Override
            public void run() {
                Logger.debug(TAG, 2, "compressImage run localWorksInfo:" + info);

                try {

                    for (int i = 0; i < info.mFeeds.size(); i++) {

                        if (Logger.isVerboseEnabled()) {
                            Logger.info(TAG, 3, "size:" + FileUtils.getFileSize(info.mFeeds.get(i).resFilePath) + "width:" + info.mFeeds.get(i).width + " height:" + info.mFeeds.get(i).height);
                        }

                        //上传前压缩
                        CompressInfo compressInfo = new CompressInfo(
                                info.mFeeds.get(i).resFilePath, 0);
                        // Each image is compressed on its own. If compression fails or its output
                        // is missing, the original path and size stay, and that file is uploaded.
                        boolean isSuc = ImageCompressor.compress(compressInfo);
                        if (isSuc && !TextUtils.isEmpty(compressInfo.destPath)
                                && FileUtils.fileExists(compressInfo.destPath)) {
                            info.mFeeds.get(i).resFilePath = compressInfo.destPath;
                            info.mFeeds.get(i).width = compressInfo.destWidth;
                            info.mFeeds.get(i).height = compressInfo.destHeight;

                            if (Logger.isVerboseEnabled()) {
                                Logger.info(TAG, 3, "dest size:" + FileUtils.getFileSize(info.mFeeds.get(i).resFilePath) + "width:" + info.mFeeds.get(i).width + " height:" + info.mFeeds.get(i).height);
                            }
                        }

                    }
                } catch (Throwable e) {
                    // An exception stops the loop. Images already compressed keep their new paths,
                    // and the upload below still runs.
                    if (Logger.isDebugEnabled()) {
                        Logger.error(TAG, 2, "generateKeyFrames err:" + e.getMessage());
                    }
                }

                Logger.debug(TAG, 1, "compressImage complete");

                // The upload starts whatever the compression outcome was.
                uploadWorks(info);
            }

        };

        executor.execute(run);

    }

    /**
     * 从源文件中读取视频宽高信息
     */
    protected void readVideoSize(LocalWorksInfo info) {
        // The size is read from the first feed's current file, which is the compressed output when
        // this is called after a successful compression.
        String destFilePath = info.mFeeds.get(0).resFilePath;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(destFilePath);
            String widthString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            // Missing width or height metadata makes valueOf throw; the exception is caught below,
            // and the stored size stays unchanged.
            int width = Integer.valueOf(widthString);
            int height = Integer.valueOf(heightString);
            int rotation = TextUtils.isEmpty(rotationString) ? 0 : Integer.valueOf(rotationString);

            // The size is stored only when both sides are positive.
            if (width > 0 && height > 0) {
                info.mFeeds.get(0).width = width;
                info.mFeeds.get(0).height = height;

                //需要转一下
                if (rotation == 90 || rotation == 270) {
                    // A rotation of 90 or 270 swaps the sides so the stored size matches the
                    // displayed size. For example, 1920x1080 with rotation 90 becomes 1080x1920.
                    info.mFeeds.get(0).width = height;
                    info.mFeeds.get(0).height = width;
                }
            }

        } catch (Throwable e) {
            Logger.error(TAG, 1, "readVideoSize error:" + e);
        } finally {
            try {
                mmr.release();
            } catch (Throwable m) {
                Logger.error(TAG, 1, "readVideoSize mmr release error1:" + m.getMessage());
            }
        }
    }

    /**
     * 压缩视频
     *
     * @param info
     */
    private void prepareVideoCompress(final LocalWorksInfo info) {
        // Runs synchronously on the caller's thread. It reads the size and frame rate, then either
        // skips compression or hands the file to UtilsService.
        Logger.info(TAG, 1, "prepareVideoCompress localWorksInfo:" + info);

        // 读取源文件宽高
        readVideoSize(info);

        // 直接对源文件进行压缩。
        final String filePath = info.mFeeds.get(0).resFilePath;
        //  视频信息记录
        int width = info.mFeeds.get(0).width;
        // The width and height are those just read by readVideoSize, rotation already applied.
        int height = info.mFeeds.get(0).height;
        int frameRate = 0;

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            // The frame rate comes from the first video track that declares one; if no track does,
            // frameRate stays 0.
            for (int i = 0; i < trackCount; ++i) {
                final MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")
                        && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                extractor.release();
            } catch (Throwable m) {
                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2, "prepareVideoCompress extractor error1:" + m.getMessage());
                }
            }
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "prepareVideoCompress width:" + width + " height:" + height + "  frameRate:" + frameRate);
        }

        // A missing file gives size 0, which is below the threshold, so compression is skipped.
        long fileSize = 0;
        File file = new File(filePath);
        if (file.exists()) {
            fileSize = file.length();
        }

        //  若满足压缩条件则进行压缩
        final int VIDEO_SIZE_THRESHOLD = 10 * 1024 * 1024;
        final int VIDEO_LONG_EDGE_THRESHOLD = 540;

        // Compression is skipped when the file is under 10 MiB. It is also skipped when size and
        // frame rate are known, the shorter side is at most 540 and the frame rate is at most 30.
        // A 20 MiB 960x540 clip at 30 fps is skipped, while a 50 MiB 1920x1080 clip is compressed.
        // With frameRate 0, only the size test can skip.
        if (fileSize < VIDEO_SIZE_THRESHOLD ||
                (width > 0 &&
                height > 0 &&
                frameRate > 0 &&
                Math.min(width, height) <= VIDEO_LONG_EDGE_THRESHOLD &&
                frameRate < 30.0001f)) {
            // 视频太小，或参数已满足要求，直接不进行压缩

            generateKeyFrames(info);

            // Returning here means no timeout poll is scheduled and mCompressVideoStartTime stays
            // unset.
            return;
        }

        // With a null Handler, onReceiveResult runs on whatever thread delivers the result instead
        // of being posted to a looper.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle bundle) {

                Logger.info(TAG, 1, "onReceiveResult retCode:" + resultCode + " mIsCompressingVideo:" + info.mIsCompressingVideo + ", bundle: " + bundle);
                // A bundle without compress_v2 is one final result. Otherwise compress_event
                // selects start (0), progress (1) or finish (2); any other value, including the
                // default 0xff, also goes to onCompressResult.
                boolean compress_v2 = bundle.getBoolean("compress_v2", false);
                if (!compress_v2) {
                    onCompressResult(info, bundle);
                } else {
                    // Compression fills the first 50 percent of the progress bar, and
                    // onPublishProgress maps the upload onto the rest.
                    final int VIDEO_COMPRESS_WEIGHT_FIRST = 50;
                    int event = bundle.getInt("compress_event", 0xff);
                    switch (event) {
                        case 0:
                            // 开始压缩
                            notifier.notifyState(info.mLocalRequestId, 1, 0);
                            Logger.debug(TAG, 2, "compressVideo start...");
                            break;

                        case 1:
                            // 压缩进度切换
                            int process = bundle.getInt("compress_process");
                            int progressBase = VIDEO_COMPRESS_WEIGHT_FIRST;
                            // Progress is scaled to 0..50: process 30 gives 15, and process 1
                            // gives (int)0.5 = 0, which the next line raises to 1 so listeners see
                            // movement.
                            int notifyProcess = (int) (process * progressBase / (float) 100);
                            // 确保第一次进度为 > 0
                            notifyProcess = Math.max(1, notifyProcess);
                            notifier.notifyState(info.mLocalRequestId, 1, notifyProcess);
                            Logger.debug(TAG, 2, "compressVideo process... process: " + process);
                            break;

                        case 2:
                            // 压缩完成
                            String srcFilePath = filePath;
                            // The result is applied first, which starts the cover and upload step.
                            // Then 50 is announced as the end of the compression phase.
                            String destFilePath = bundle.getString("compressVideoPath");
                            // 处理压缩结果
                            onCompressResult(info, bundle);
                            // 压缩阶段结束，进度置为压缩阶段的上限
                            notifier.notifyState(info.mLocalRequestId, 1, VIDEO_COMPRESS_WEIGHT_FIRST);

                            // The file sizes and elapsed time computed here are used only for the
                            // log line.
                            File destFile = new File(destFilePath);
                            long destFileSize = 0;
                            if (destFile.exists()) {
                                destFileSize = destFile.length();
                            }
                            long srcFileSize = 0;
                            File srcFile = new File(srcFilePath);
                            if (srcFile.exists()) {
                                srcFileSize = srcFile.length();
                            }
                            long costTime = System.currentTimeMillis() - info.mCompressVideoStartTime;
                            Logger.debug(TAG, 2, "compressVideo finish...src file len: " + srcFileSize + ", dst file len: " + destFileSize + ", dstPath: " + destFilePath + ", cost: " + costTime);

                            break;

                        default:
                            onCompressResult(info, bundle);
                            break;
                    }
                }
            }
        };

        //  短边超过阈值时按比例缩小
        float fScale = 1.0f;
        // The scale factor is the shorter side divided by 540; for example, 1920x1080 gives 2.0.
        // Below that threshold it stays 1.0.
        if (Math.min(width, height) > VIDEO_LONG_EDGE_THRESHOLD) {
            fScale = Math.min(width, height) / (float) VIDEO_LONG_EDGE_THRESHOLD;
        }

        // The start time and flag must be set before the service starts, because the timeout poll
        // and onCompressResult both read them.
        info.mCompressVideoStartTime = System.currentTimeMillis();
        info.mIsCompressingVideo = true;

        //  15s后判定结果
        compressHandler.removeMessages(1);
        // Removing any queued poll first leaves a single poll queued, however many compressions
        // start.
        compressHandler.sendEmptyMessageDelayed(1, 15 * 1000L);
        Logger.info(TAG, 1, "prepareVideoCompress start compress");

        // Request code 1, the source path, the scale and the source size are the extras sent to
        // UtilsService. The answer comes back through the receiver attached below.
        Intent intent = new Intent(BaseApplication.getContext(), UtilsService.class);
        intent.putExtra("req_code", 1);
        intent.putExtra("req_data", info.mFeeds.get(0).resFilePath);
        intent.putExtra("video_compress_fscale", fScale);
        intent.putExtra("video_src_width", width);
        intent.putExtra("video_src_height", height);

        attachResultReceiver(receiver, intent);
        BaseApplication.getContext().startService(intent);

    }

    /**
     * 处理压缩结果
     */
    private void onCompressResult(final LocalWorksInfo info, Bundle bundle) {
        // A null bundle is ignored. A result is also ignored when the work is no longer flagged as
        // compressing, such as a repeat result or one arriving after the timeout poll gave up.
        if (bundle != null && info.mIsCompressingVideo) {
            //  返回情况
            boolean isSuccess = bundle.getBoolean("isSuccess", false);
            String compressVideoPath = bundle.getString("compressVideoPath");

            Logger.info(TAG, 1, "compressVideo onReceiveResult onSuccess:" + isSuccess + " localRequestId:" + info.mLocalRequestId + " compressVideoPath:" + compressVideoPath);

            // Both flags are cleared so that a later resubmission of this work does not compress
            // it again.
            info.mIsCompressingVideo = false;
            info.isNeedCompressVideo = false;
            // On failure the original source path stays, and that file is uploaded.
            if (isSuccess && !TextUtils.isEmpty(compressVideoPath)) {
                //  成功
                info.mFeeds.get(0).resFilePath = compressVideoPath;
                //  读取视频大小
                readVideoSize(info);
            }

            // The work moves on to the cover and upload step whether or not compression succeeded.
            generateKeyFrames(info);

            //  保存状态
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    info.prepareForSavingDb();
                    KapuApp.getAppRuntime().getStorage().save(info);
                }
            });
        }
    }

    /**
     * 给intent添加ResultReceiver对象
     *
     * @param resultReceiver
     * @param intent
     */
    public static void attachResultReceiver(ResultReceiver resultReceiver, Intent intent) {
        // Nothing is attached if either argument is null.
        if (resultReceiver == null || intent == null) {
            return;
        }
        //  经Parcel序列化复制一份ResultReceiver再放入intent
        Parcel parcel = Parcel.obtain();
        // The parcel round trip gives a plain ResultReceiver that forwards through the original's
        // binder. The service process can unmarshal it without knowing the anonymous subclass.
        resultReceiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver secondResultReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been read from it.
        parcel.recycle();

        intent.putExtra("ResultReceiver", secondResultReceiver);
    }

    /**
     * 上传作品文件
     *
     * @param info
     */
    private void uploadWorks(LocalWorksInfo info) {
        Logger.debug(TAG, 1, "uploadWorks worksInfo:" + info);

        PublishRequest request = new PublishRequest();
        request.filePaths = new ArrayList<String>();

        // A video work sends its source file and then its cover when present; an image work sends
        // every feed's file. onPublishComplete looks the URLs up by these same paths.
        if (info.mFeeds.get(0).type == 1) {
            request.filePaths.add(info.mFeeds.get(0).resFilePath);
            if (!TextUtils.isEmpty(info.mFeeds.get(0).coverFilePath) && FileUtils.fileExists(info.mFeeds.get(0).coverFilePath)) {
                // 视频封面
                request.filePaths.add(info.mFeeds.get(0).coverFilePath);
            }
        } else {
            for (int i = 0; i < info.mFeeds.size(); i++) {
                request.filePaths.add(info.mFeeds.get(i).resFilePath);
            }
        }

        // The local request id is reused as the upload request id, so uploadCallback can find the
        // work in worksMap.
        request.requestId = info.mLocalRequestId;
        request.resumable = false;
        // The upload is not resumable and uses a retry count of 2.
        request.retryCount = 2;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";

        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, uploadCallback);
    }

    /**
     * 发布作品
     *
     * @param info
     */
    protected void sendWorks(LocalWorksInfo info) {
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "sendWorks worksInfo:" + info);
        }

        if (info == null)
            return;

        PublishFeedReq req = new PublishFeedReq();
        req.upload_id = "";
        req.title = info.title;
        req.description = info.description;
        // The feeds already carry the remote URLs that onPublishComplete filled in.
        req.res = info.mFeeds;
        req.category_list = info.mTopicList;
        req.pub_location = LocationHelper.getLocation(BaseApplication.getContext());
        // The local id travels with the request so createWorksObserver can match the response to
        // its work.
        req.mLocalRequestId = info.mLocalRequestId;

        // Tags are reduced to their ids; with no tags, req.tag is left unset.
        if (info.mTags != null) {
            req.tag = new ArrayList<String>();
            for (int i = 0; i < info.mTags.size(); i++) {
                req.tag.add(info.mTags.get(i).id);
            }
        }

        // The response arrives in createWorksObserver, through notifyResult or notifyEvent.
        wnsService.sendRequestJce(true, false,
                "cmshowar_srf_proxy.FeedOperation_PublishFeed", req,
                PublishFeedRsp.class, createWorksObserver);
    }

    /**
     * Handles the publish response; only a non-empty feed_id counts as success.
     */
    private WnsRequestListener createWorksObserver = new WnsRequestListener() {

        @Override
        public void notifyResult(RequestFlags arg0, int arg1, Object reqObj, Object rspObj) {
            if (Logger.isDebugEnabled()) {
                Logger.info(TAG, 2, "mCreateWorksObserver onUISuccess rspObj:" + rspObj);
            }

            // Anything other than a PublishFeedReq and PublishFeedRsp pair is only logged, and no
            // state change is sent.
            if (reqObj instanceof PublishFeedReq && rspObj instanceof PublishFeedRsp) {
                final PublishFeedRsp publishRsp = (PublishFeedRsp) rspObj;
                final PublishFeedReq publishFeedReq = (PublishFeedReq) reqObj;

                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2, "mCreateWorksObserver PublishFeedRsp feed_id:" + publishRsp.feed_id);
                }

                // A non-empty feed_id leads to state 2 with progress 100, a change event on
                // EventBus, removal from pendingIds and deletion of the stored row. An empty
                // feed_id leads to state 3.
                if (!TextUtils.isEmpty(publishRsp.feed_id)) {
                    LocalWorksInfo worksInfo = worksMap.get(publishFeedReq.mLocalRequestId);
                    if (worksInfo != null) {
                        worksInfo.mState = 2;
                    }

                    notifier.notifyFeedPublished(publishFeedReq, publishRsp, 2, 100);

                    //  发送作品变更事件
                    EventBus.getDefault().post(new FeedActionEvent(8, publishRsp.feed_id, null, 0L));
                    //  去除pending
                    pendingIds.remove(Integer.valueOf(publishFeedReq.mLocalRequestId));

                    final LocalWorksInfo localWorksInfo = worksInfo;
                    if (localWorksInfo != null) {
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                String mIcon = String.valueOf(localWorksInfo.mLocalRequestId);
                                KapuApp.getAppRuntime().getStorage().delete(localWorksInfo, "mLocalRequestId=?", new String[]{mIcon});
                            }
                        });
                    } else {
                        Logger.error(TAG, 2, "mCreateWorksObserver notifyUi localWorksInfo = null");
                    }
                } else {
                    // 失败,通知界面更新
                    notifier.notifyState(publishFeedReq.mLocalRequestId, 3, 0);
                }

            } else {
                Logger.error(TAG, 2, "mCreateWorksObserver obj not correct");
            }
        }

        @Override
        public void notifyEvent(RequestFlags arg0, int arg1, long retCode, String errMsg, Object reqObj) {
            if (Logger.isDebugEnabled()) {
                Logger.info(TAG, 2, "mCreateWorksObserver onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
            }

            // On a failure event the matching work gets state 3 with progress 0; it stays in
            // worksMap, pendingIds and storage, so it can be resubmitted.
            if (reqObj instanceof PublishFeedReq) {
                PublishFeedReq req = (PublishFeedReq) reqObj;

                // 失败,通知界面更新
                notifier.notifyState(req.mLocalRequestId, 3, 0);
            }

        }

        @Override
        public int getStatus() {
            return 5;
        }

    };

    /**
     * The notifier's observer. It caches the latest event for each request id and forwards every
     * event to every listener, all under its own lock.
     */
    private class ListenerDispatcher implements Observer {

        private HashMap<Integer, StateEvent> eventsById = new HashMap<Integer, StateEvent>();
        private ArrayList<WorksStateListener> listeners = new ArrayList<WorksStateListener>();

        @Override
        public void update(Observable observable, Object data) {
            StateEvent e = (StateEvent) data;
            synchronized (this) {
                // The event is cached before the listeners are checked, so a listener added later
                // can still get it through addListener.
                eventsById.put(e.localRequestId, e);

                if (listeners == null)
                    return;

                for (int i = 0; i < listeners.size(); i++) {
                    notifyListener(listeners.get(i), e);
                }
            }
        }

        void addListener(WorksStateListener listener) {
            synchronized (this) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                    // The cached event for lastRequestId is replayed. If none is cached, the
                    // lookup yields null and notifyListener does nothing.
                    notifyListener(listener, eventsById.get(lastRequestId));
                }
            }
        }

        void removeListener(WorksStateListener listener) {
            synchronized (this) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Describes one state change; publishRsp is set only for the publish success event.
     */
    private static class StateEvent {
        public int state;
        public int process;
        public int localRequestId;
        public PublishFeedRsp publishRsp;

        public StateEvent(int localRequestId, int state, int process) {
            this.localRequestId = localRequestId;
            this.state = state;
            this.process = process;
        }

        public StateEvent(int localRequestId, PublishFeedRsp publishRsp, int state, int process) {
            this.localRequestId = localRequestId;
            this.state = state;
            this.process = process;
            this.publishRsp = publishRsp;
        }
    }

    public static class WorksNotifier extends Observable {

        /**
         * setChanged must come before notifyObservers, because Observable delivers nothing
         * otherwise.
         */
        protected void notifyState(int localRequestId, int state, int process) {
            if (Logger.isDebugEnabled()) {
                Logger.info(TAG, 2, "localRequestId:" + localRequestId + " state:" + state + " process:" + process);
            }
            StateEvent e = new StateEvent(localRequestId, state, process);
            this.setChanged();
            this.notifyObservers(e);
        }

        /**
         * Builds the success event that carries the response, which gives listeners the feed_id.
         */
        protected void notifyFeedPublished(PublishFeedReq publishFeedReq, PublishFeedRsp publishRsp, int state, int process) {
            if (Logger.isDebugEnabled()) {
                Logger.info(TAG, 2, "feed_id:" + publishRsp.feed_display.id + " process:" + process);
            }
            StateEvent e = new StateEvent(publishFeedReq.mLocalRequestId, publishRsp, state, process);
            this.setChanged();
            this.notifyObservers(e);
        }
    }

    /**
     * As used in this class, state 1 means in progress, state 2 means published and state 3 is set
     * on failure or after reload. process runs from 0 to 100.
     */
    public static interface WorksStateListener {
        void onStateChanged(int localRequestId, int state, int process, String feedId);
    }

    /**
     * Interface fields are implicitly static final, so INSTANCE is built once, when getInstance
     * first touches the holder.
     */
    private static interface SingletonHolder {
        WorksUploadManager INSTANCE = new WorksUploadManager();
    }
}
