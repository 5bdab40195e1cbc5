/*
 * Prepares a picked or recorded local video for a feed post, uploads it, and builds both the
 * server request and a local feed item. preProcess fills a FeedRes from the media info. If there
 * is no usable cover, it first makes a JPEG cover from the video. prepareVideoCompress then reads
 * the video's size and frame rate on an executor thread and may hand compression to UtilsService,
 * which reports back through a ResultReceiver while a watcher polls that the service's process is
 * still alive. createRequest fetches an avatar URL, uploads the video and cover, and wraps the
 * returned URLs in a FeedPost. The volatile flags and the watcher are shared between the service
 * callback, the executor and the watcher's timer thread.
 */
package com.tencent.kapu.feeds.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.service.UtilsService;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.BitmapUtils;
import com.tencent.util.FileUtils;
import com.tencent.util.SystemInfo;

import proto.feeds.model.FeedContent2;
import proto.feeds.model.FeedContentItem;
import proto.feeds.model.FeedPost;

import java.io.File;
import java.util.ArrayList;

public class VideoFeedPublisher extends TracedFeedPublisher<FeedRes> {

    private static final String TAG = "VideoFeedPublisher";

    private String contentText;

    /**
     * Mood id used to fetch the avatar URL, to look up sticker wording and colour, to find the
     * local avatar file and as the post's mood id.
     */
    private int moodId;

    private final LocalMediaInfo mediaInfo;

    /**
     * Null until preProcess runs; after that it is the single object that the cover, compression
     * and upload steps all mutate, so createFeedItem falls back to mediaInfo while it is null.
     */
    private FeedRes feedRes;

    private String avatarUrl;

    /**
     * Volatile because it is set on the executor thread, cleared from the service callback or
     * watcher thread, and read in setProgress; true only between starting UtilsService and the
     * first finishing event.
     */
    private volatile boolean isCompressing;

    /**
     * Set only when the service returned a compressed path that replaced resFilePath; the upload
     * step reads it to tell a generated file from the original.
     */
    private volatile boolean isCompressed;

    /**
     * True once feedRes.coverFilePath points at an existing file, whether from mediaInfo or
     * generated here.
     */
    private volatile boolean hasCover;

    /**
     * Milliseconds when compression was started, used only to log how long the service took.
     */
    private volatile long compressStartTime;

    /**
     * Non-null only while a compression is pending; getObserversArray cancels its delayed check
     * and clears it.
     */
    private UtilsServiceWatcher watcher;

    VideoFeedPublisher(Context context, String contentText, int moodId, LocalMediaInfo mediaInfo) {
        super(context);
        this.contentText = contentText;
        this.moodId = moodId;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Clears the compression and cover flags and drops any pending watcher, so a check scheduled
     * for an earlier attempt cannot fire and deliver a stale FeedRes.
     */
    @Override
    protected void onReset() {
        super.onReset();
        isCompressing = false;
        isCompressed = false;
        hasCover = false;
        compressStartTime = 0;
        getObserversArray();
    }

    /**
     * Delivers either a filled FeedRes or null (after setError) through callback, always
     * asynchronously. Error -1 means Glide could not load the video and -2 means the cover JPEG
     * could not be written.
     */
    @Override
    protected void preProcess(final ValueConsumer<FeedRes> callback) {
        super.preProcess(callback);
        Logger.debug(TAG, 1, "preProcess");

        feedRes = new FeedRes();
        feedRes.resFilePath = mediaInfo.path;
        feedRes.coverFilePath = "";
        // An existing cover is reused only when its file is still on disk; otherwise the path
        // stays empty and a cover is generated below.
        if (!TextUtils.isEmpty(mediaInfo.videoCoverPath) && FileUtils.fileExists(mediaInfo.videoCoverPath)) {
            feedRes.coverFilePath = mediaInfo.videoCoverPath;
            hasCover = true;
        }
        // Duration is rounded up to whole seconds by toSeconds, and prepareVideoCompress fills it
        // from metadata only when this leaves it 0.
        feedRes.type = 1;
        feedRes.duration = toSeconds(mediaInfo.mDuration);
        feedRes.width = mediaInfo.mediaWidth;
        feedRes.height = mediaInfo.mediaHeight;
        // Width and height describe the picture as shown. For example, a 1920x1080 clip with
        // rotation 90 is stored as width 1080, height 1920.
        if (mediaInfo.rotation == 90 || mediaInfo.rotation == 270) {
            feedRes.width = mediaInfo.mediaHeight;
            feedRes.height = mediaInfo.mediaWidth;
        }
        // With no cover, Glide decodes the video file into a bitmap that becomes the cover;
        // compression preparation waits until that cover exists.
        if (!hasCover) {
            // generate cover
            Glide.with(getAppContext()).asBitmap()
                    .load(new File(feedRes.resFilePath))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                            // Returning true marks the failure as handled, so the target below
                            // never receives a failure callback and the null result is delivered
                            // only once.
                            setError(-1, e == null ? "" : e.getMessage());
                            callback.accept(null);
                            return true;
                        }


                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                        DataSource dataSource,
                                        boolean isFirstResource) {
                            // Returning false lets Glide pass the bitmap on to the SimpleTarget,
                            // which does the real work.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The cover goes into the app cache directory under a millisecond
                            // timestamp name, so separate publishes do not overwrite each other's
                            // covers.
                            File cover = new File(getAppContext().getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
                            boolean bCompress = BitmapUtils.compressToFile(resource, Bitmap.CompressFormat.JPEG, 80,
                                    cover);
                            if (bCompress) {
                                feedRes.coverFilePath = cover.getAbsolutePath();
                                Logger.debug(TAG, 1, "generate cover complete +  " + cover);
                                hasCover = true;
                                // Metadata extraction and service start-up are blocking work, so
                                // they are moved off the target callback thread onto the publisher
                                // executor.
                                FeedPublisher.executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        prepareVideoCompress(feedRes, callback);
                                    }
                                });
                            } else {
                                setError(-2, "");
                                callback.accept(null);
                            }
                        }
                    });
        } else {
            // A cover already exists, so compression preparation runs at once on the executor
            // without waiting for Glide.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    prepareVideoCompress(feedRes, callback);
                }
            });
        }
    }

    /**
     * Uses the FeedRes produced by preProcess. It first resolves the avatar URL, then uploads the
     * video (always the first path) plus the cover if its file exists. On success it delivers a
     * RequestBuilder; every failure calls setError(-4, ...) and delivers null.
     */
    @Override
    protected void createRequest(final FeedRes feedRes, final ValueConsumer<RequestBuilder> callback) {
        super.createRequest(feedRes, callback);
        getStatistics().fetchAvatarUrl(moodId, new ValueConsumer<String>() {
            @Override
            public void accept(String avatarUrl) {
                // 完成头像地址更新
                VideoFeedPublisher.this.avatarUrl = avatarUrl;
                if (TextUtils.isEmpty(VideoFeedPublisher.this.avatarUrl)) {
                    setError(-4, "avatar url is empty");
                    callback.accept(null);
                    return;
                }
                // The upload is not resumable and is retried up to 2 times. cmd names the server
                // command that grants upload permission.
                PublishRequest request = new PublishRequest();
                request.filePaths = new ArrayList<>();
                request.filePaths.add(feedRes.resFilePath);
                if (!TextUtils.isEmpty(feedRes.coverFilePath) && FileUtils.fileExists(feedRes.coverFilePath)) {
                    request.filePaths.add(feedRes.coverFilePath);
                }
                request.resumable = false;
                request.retryCount = 2;
                request.cmd = "cmshowar_cos_auth.apply_upload_file";
                PublishTaskManager.getInstance().publishFile(getAppContext(), request, new PublishListener() {
                    @Override
                    public void onPublishProgress(int requestId, String filePath, int fileCount, long progress) {
                        // Upload progress fills the 50–99 band after compression's 0–50. For
                        // example, 50 becomes (int)(0.5 * 49) + 50 = 74, and 100 becomes 99.
                        int ret = (int) (progress / 100.0f * 49) + 50;
                        setProgress(ret);
                    }

                    @Override
                    public void onPublishComplete(int requestId, PublishResult result) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "onPublishComplete" + " requestId:" + requestId
                                    + " retCode:" + result.code + " retMsg : " + result.message);
                        }
                        if (result != null && result.code == 0) {
                            // The URL map is keyed by local path, so the video URL is looked up by
                            // resFilePath, which is the compressed file's path when compression
                            // replaced it.
                            feedRes.url = result.urls.get(feedRes.resFilePath);
                            // The cover URL is taken only when the cover was actually part of the
                            // upload; otherwise feedRes.cover keeps its earlier value.
                            if (result.urls.containsKey(feedRes.coverFilePath)) {
                                feedRes.cover = result.urls.get(feedRes.coverFilePath);
                            }
                            try {
                                FeedContent2.Builder contentBuilder = FeedContent2.newBuilder();
                                contentBuilder.setMoodId(moodId)
                                        .setText(contentText)
                                        .setAvatarUrl(avatarUrl);

                                // Type 2 marks this resource as a video item, and its size and
                                // duration come from the possibly rotated and metadata-corrected
                                // FeedRes.
                                FeedContentItem feedContentItem = FeedContentItem.newBuilder()
                                        .setType(2)
                                        .setUrl(feedRes.url)
                                        .setThumb("") // 没有客户端缩略图
                                        .setCover(feedRes.cover)
                                        .setDuration(feedRes.duration)
                                        .setWidth(feedRes.width)
                                        .setHeight(feedRes.height)
                                        .build();
                                contentBuilder.setRes(feedContentItem);

                                if (Logger.isDebugEnabled()) {
                                    Logger.log(TAG, 2, "onPublishComplete addUrl:", result.urls.get(feedRes.resFilePath));
                                }
                                // getState() values above zero are attached to the post as a topic
                                // id, matching what createFeedItem adds to the local item.
                                FeedPost.Builder postBuilder = FeedPost.newBuilder().setContentType(getType()).setSingleResPost(contentBuilder.build());
                                if (VideoFeedPublisher.this.getState() > 0) {
                                    postBuilder.addTopic(VideoFeedPublisher.this.getState());
                                }
                                callback.accept(new RequestBuilder(postBuilder) {
                                    @Override
                                    public String toString() {
                                        // Logs only whether text is present, not the text itself,
                                        // next to the mood id and duration.
                                        return "content=" + '{' +
                                                "mHeadTplId" + '=' + moodId +
                                                ",mContent" + '=' + (!TextUtils.isEmpty(contentText)) +
                                                ",duration" + '=' + feedRes.duration +
                                                '}';
                                    }
                                });
                            } catch (Exception e) {
                                Logger.error(TAG, 1, "generateSTFeedContent failed!", e);
                                setError(-4, e.getMessage() == null ? "e.getMessage() == null" : e.getMessage());
                                callback.accept(null);
                            }

                            // This block only logs the compressed video and the generated cover
                            // when they differ from the user's original files; it does not delete
                            // them.
                            try {
                                if (isCompressed && !TextUtils.isEmpty(feedRes.resFilePath) && !feedRes.resFilePath
                                        .equals(mediaInfo.path)) {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.log(TAG, 2, "onPublishComplete, leave file: ", feedRes.resFilePath);
                                    }
                                }
                                if (hasCover && !TextUtils.isEmpty(feedRes.coverFilePath) && !feedRes.coverFilePath
                                        .equals(
                                                mediaInfo.videoCoverPath)) {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.log(TAG, 2, "onPublishComplete, leave file: ", feedRes.coverFilePath);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.exception(TAG, 1, e);
                            }
                        } else {
                            String why = result == null ? "result == null" :
                                    ("retCode=" + result.code + ", descMsg=" + result.message);
                            setError(-4, "cos error, " + why);
                            callback.accept(null);
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(TAG, 2, "onPublishComplete error");
                            }
                        }

                    }
                });
            }
        });
    }


    /**
     * Builds the item shown in the feed list. Once status is 5 it uses the server's feed id, time
     * and avatar URL; before that it shows a local avatar file, the current time in seconds and
     * mStatus 1.
     */
    @Override
    protected FeedItem createFeedItem() {
        FeedItem item = new FeedItem();
        item.mUserId = UserInfoManager.getInstance().getCurrentUserInfo().uid;
        item.mNickName = UserInfoManager.getInstance().getCurrentUserInfo().nickname;
        item.mGenderType = UserInfoManager.getInstance().getCurrentUserInfo().sex;
        item.mContentText = contentText;
        item.mMoodId = moodId;
        item.mContentType = 4;
        // Mood wording and colour come from the cached sticker for moodId, and both are left unset
        // when no sticker is cached.
        FeedsEmojiInfo stickerInfo = ResourceCacheManager.getInstance().getStickerInfo(moodId);
        if (stickerInfo != null) {
            item.mMoodText = stickerInfo.wording;
            item.mMoodTextColor = stickerInfo.sortOrder;
        }
        // Before preProcess has run there is no FeedRes yet, so the resource is built straight
        // from the picked media.
        if (feedRes != null) {
            item.mFeedResList.add(new FeedItem.FeedRes(feedRes));
        } else {
            item.mFeedResList.add(new FeedItem.FeedRes(mediaInfo));
        }
        if (status == 5) {
            item.mAvatarUrl = avatarUrl;
            item.mFeedId = result.getFeedId();
            item.mPublishTime = result.getCtime();
        } else {
            item.mAvatarUrl = Uri.fromFile(new File(getStatistics().getLocalPath(moodId))).toString();
            item.mPublishTime = System.currentTimeMillis() / 1000;
            item.mStatus = 1L;
        }
        if (getState() > 0) {
            item.mTopicList.add(getState());
        }
        return item;
    }

    @Override
    protected int getType() {
        return 4;
    }

    /**
     * Uses the url of the first resource in the feed item as the title.
     */
    @Override
    public String getTitle() {
        return getFeedItem().mFeedResList.get(0).url;
    }

    /**
     * Rounds milliseconds up to whole seconds. For example, 1500 gives 1 + 1 = 2, 2000 gives
     * exactly 2, and 0 stays 0.
     */
    private int toSeconds(long mDuration) {
        return (int) (mDuration / 1000 + (mDuration % 1000 > 0 ? 1 : 0));
    }

    /**
     * Runs on the executor thread and ends in exactly one of three ways: deliver feedRes at once
     * (recorded, or no compression needed), or start UtilsService and leave delivery to the
     * ResultReceiver or the watcher.
     */
    private void prepareVideoCompress(final FeedRes feedRes, final ValueConsumer<FeedRes> callback) {
        Logger.info(TAG, 1, "prepareVideoCompress path: " + feedRes.resFilePath);

        // 分析宽高、帧率、时长信息
        int width = 0, height = 0, frameRate = 0;
        float duration = 0;

        final String path = feedRes.resFilePath;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String extractedWidth =
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String extractedHeight =
                    mmr.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_VIDEO_HEIGHT);
            String extractedDuration =
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // If any metadata value is missing, parsing throws, and width, height and duration
            // keep their earlier values; a zero width or height later counts as unknown and forces
            // compression on large files.
            width = Integer.valueOf(extractedWidth);
            height = Integer.valueOf(extractedHeight);
            boolean rotated = mediaInfo.rotation == 90 || mediaInfo.rotation == 270;
            feedRes.width = rotated ? height : width;
            feedRes.height = rotated ? width : height;
            duration = Float.valueOf(extractedDuration);
            // A duration already taken from the media info wins; the metadata duration is used
            // only when that was 0.
            if (feedRes.duration == 0) {
                feedRes.duration = toSeconds(Long.valueOf(extractedDuration));
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e);
        } finally {
            try {
                // release is wrapped separately so that a failing release is only logged and never
                // skips the steps below.
                mmr.release();
            } catch (Throwable t) {
                Logger.error(TAG, 1, "prepareVideoCompress mmr error:", t);
            }
        }

        // Recorded videos are uploaded as they are; only their size and duration were refreshed
        // above.
        if (mediaInfo.isRecord) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "prepareVideoCompress, no need to compress recorded video: ", mediaInfo.path);
            }
            callback.accept(feedRes);
            return;
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            // The frame rate comes from the first video track that declares one; if none does, it
            // stays 0 and counts as unknown.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if ((mime != null) && (mime.startsWith("video/"))
                        && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e);
        } finally {
            try {
                extractor.release();
            } catch (Throwable t) {
                Logger.error(TAG, 1, "prepareVideoCompress extractor error:", t);
            }
        }

        // A missing file gives length 0, which is below the size threshold, so no compression is
        // attempted.
        long len = 0;
        File file = new File(path);
        if (file.exists()) {
            len = file.length();
        }

        Logger.info(TAG, 1, "prepareVideoCompress width: " + width + ", height:" + height
                + ", frameRate:" + frameRate + ", duration: "
                + duration + ", len: " + len);

        // 文件不小于 10M，且宽高或帧率未知、分辨率过高或帧率过高时，才会进行压缩
        if (len >= 10485760L &&
                (width <= 0 || height <= 0 || frameRate <= 0 ||
                        Math.min(width, height) > 540
                        || !(frameRate < 30.0001f))) // 这边避免 == 的判断
        {
            // Built with a null Handler, so results run on whatever thread delivers them, not on
            // the main thread. compress_v2 results report events; older results report a single
            // isSuccess outcome.
            ResultReceiver videoCompressHandler = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    boolean compress_v2 = resultData.getBoolean("compress_v2", false);
                    Logger.info(TAG, 1, "onReceiveResult ret:" + resultCode + " mIsCompressingVideo:"
                            + isCompressing + ", flag" + compress_v2);

                    if (compress_v2) {
                        // Results arriving after compression has ended, for example after the
                        // watcher already went on with the original file, are ignored so the
                        // callback is not called twice.
                        if (!isCompressing) {
                            return;
                        }

                        int event = resultData.getInt("compress_event", 255);
                        switch (event) {
                            case 0: //  开始压缩
                                setProgress(0);
                                Logger.debug(TAG, 2, "compressVideo start...");
                                break;
                            case 1: //  压缩中
                                int process = resultData.getInt("compress_process");
                                // Compression fills the first half of the bar, with a minimum of
                                // 1. For example, process 40 gives 20, and process 1 gives max(1,
                                // 0) = 1.
                                setProgress(Math.max(1, process / 2));
                                Logger.debug(TAG, 2, "compressVideo process... process: " + process);
                                break;
                            case 2: //  压缩完成

                                String path = feedRes.resFilePath;
                                String dstPath = resultData.getString("compressVideoPath");
                                if (!TextUtils.isEmpty(dstPath)) {
                                    feedRes.resFilePath = dstPath;
                                    setProgress(50);
                                    isCompressed = true;
                                    callback.accept(feedRes);
                                } else {
                                    setError(-3, "compressVideoPath is empty");
                                    callback.accept(null);
                                }

                                // Sizes are read only to log how much compression saved; a missing
                                // or empty path counts as length 0.
                                File dstFile = new File(TextUtils.isEmpty(dstPath) ? "" : dstPath);
                                long dstFileLen = dstFile.exists() ? dstFile.length() : 0;
                                File srcFile = new File(path);
                                long srcFileLen = srcFile.exists() ? srcFile.length() : 0;
                                // Cleared only after setProgress(50) above, which rescheduled the
                                // watcher while the flag was still true, so getObserversArray then
                                // cancels that new check.
                                isCompressing = false;
                                getObserversArray();
                                Logger.debug(TAG, 2, "compressVideo finish..."
                                        + "src file len: " + srcFileLen
                                        + ", dst file len: " + dstFileLen
                                        + ", dstPath: " + dstPath
                                        + ", cost: " + (System.currentTimeMillis() - compressStartTime));

                                break;
                            // Any other event id, including 255 when the bundle has none, is
                            // treated as a failed compression.
                            default:
                                setError(-3, "eventId=" + event);
                                callback.accept(null);
                                break;
                        }
                    } else {
                        Logger.info(TAG, 1, "compressVideo onReceiveResult resultCode:" + resultCode
                                + " mIsCompressingVideo:" + isCompressing);
                        // A result with no data, or one arriving when no compression is pending,
                        // is dropped without calling the callback.
                        if (resultData != null && isCompressing) {
                            boolean onSuccess = resultData.getBoolean("isSuccess", false);
                            int localRequestId = resultData.getInt("localRequestId", -1);
                            String compressVideoPath = resultData.getString("compressVideoPath");
                            Logger.info(TAG, 1, "compressVideo onReceiveResult onSuccess:" + onSuccess
                                    + " localRequestId:"
                                    + localRequestId + " compressVideoPath:" + compressVideoPath
                                    + " cost:"
                                    + (System.currentTimeMillis() - compressStartTime));
                            isCompressing = false;
                            if (onSuccess && !TextUtils.isEmpty(compressVideoPath)) {
                                feedRes.resFilePath = compressVideoPath;
                                isCompressed = true;
                                getObserversArray();
                                setProgress(50);
                                callback.accept(feedRes);
                            } else {
                                getObserversArray();
                                setError(-3, "isSuccess=" + onSuccess);
                                callback.accept(null);
                            }
                        }
                    }
                }
            };

            // The flag is set before the service starts so that the first progress callback
            // reschedules the watcher and the receiver accepts results.
            compressStartTime = System.currentTimeMillis();
            isCompressing = true;

            // Scales the shorter side down to 540. For example, 1080x1920 gives fScale 1080/540 =
            // 2.0, while a high frame rate file at or below 540 keeps 1.0.
            float fScale = 1.0f;
            if (Math.min(width, height) > 540) {
                fScale = Math.min(width, height) / 540.0f;
            }
            Intent intent = new Intent(getAppContext(), UtilsService.class);
            intent.putExtra("req_code", 1);
            intent.putExtra("req_data", feedRes.resFilePath);
            intent.putExtra("video_compress_fscale", fScale);
            intent.putExtra("video_src_width", width);
            intent.putExtra("video_src_height", height);
            // The service receives the ResultReceiver as a parcelable extra, so results come back
            // across the process boundary.
            attachReceiver(videoCompressHandler, intent);
            getAppContext().startService(intent);

            Logger.info(TAG, 1, "prepareVideoCompress start compress");
            // The watcher is created after startService, and its first check runs 10 seconds
            // later.
            watcher = new UtilsServiceWatcher(feedRes, callback);
            watcher.scheduleCheck();
            return;
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "prepareVideoCompress, no need to compress!");
        }
        callback.accept(feedRes);
    }

    /**
     * Any progress report during compression pushes the watcher's next liveness check back by a
     * full 10 seconds.
     */
    @Override
    protected void setProgress(int progress) {
        super.setProgress(progress);
        if (isCompressing && watcher != null) {
            watcher.cancelCheck();
            watcher.scheduleCheck();
        }
    }

    /**
     * Cancels the watcher's pending check, if any, and forgets the watcher, so no delayed check
     * can fire afterwards.
     */
    private void getObserversArray() {
        if (watcher != null) {
            watcher.cancelCheck();
            watcher = null;
        }
    }

    // Passes the receiver through a Parcel so the service gets a plain ResultReceiver proxy
    private static void attachReceiver(ResultReceiver receiver, Intent intent) {
        if (receiver != null && intent != null) {
            Parcel parcel = Parcel.obtain();
            receiver.writeToParcel(parcel, 0);
            // The read has to start from the beginning of the parcel, where writeToParcel put the
            // receiver's binder.
            parcel.setDataPosition(0);
            ResultReceiver receiverForSending =
                    ResultReceiver.CREATOR.createFromParcel(parcel);
            // The parcel goes back to the pool once the new receiver has been read from it.
            parcel.recycle();

            intent.putExtra("ResultReceiver",
                    receiverForSending);
        }
    }

    /**
     * Watchdog for the compression service. Every 10 seconds it checks whether the service's
     * process still runs; if that process is gone while compression is pending, it delivers the
     * uncompressed FeedRes so publishing still goes ahead.
     */
    private class UtilsServiceWatcher implements Runnable {

        private FeedRes feedRes;
        private ValueConsumer<FeedRes> callback;

        UtilsServiceWatcher(FeedRes feedRes, ValueConsumer<FeedRes> callback) {
            this.feedRes = feedRes;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Does nothing once compression has ended, so a check left over from a finished run
            // has no effect.
            if (isCompressing) {
                String compressProcessName = "com.tencent.kapu:utils";
                if (!SystemInfo.isProcessRunning(compressProcessName)) {
                    // The flag is cleared before setProgress so that the call does not schedule
                    // yet another check, and so that any late service result is ignored.
                    isCompressing = false;
                    setProgress(50);
                    callback.accept(feedRes);
                    Logger.info(TAG, 1, "UtilService died, start publish: " + feedRes);
                } else {
                    Logger.info(TAG, 1, "UtilService not died, reschedule");
                    scheduleCheck();
                }
            }
        }

        /**
         * Posts this same instance, so cancelCheck can remove exactly this pending run.
         */
        public void scheduleCheck() {
            TaskExecutor.getInstance().postDelayed((Runnable) this, (long) 10 * 1000);
        }

        public void cancelCheck() {
            TaskExecutor.getInstance().remove((Runnable) this);
        }
    }

}
