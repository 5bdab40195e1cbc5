/*
 * Publishes a feed of several local pictures in three steps that share state through fields.
 * preProcess runs on the executor: it turns each LocalMediaInfo into a FeedRes, compresses it,
 * keeps the list in feedResList and hands it to the consumer. createRequest fetches the avatar URL
 * for moodId and uploads all resource paths in one PublishRequest. From the returned URL map it
 * then builds a FeedPost whose multi-resource content keeps the list order. createFeedItem builds
 * the displayed feed, either from the server result or from local data. atUidLists is matched to
 * the pictures by index, so it needs at least as many entries as mediaList.
 */
package com.tencent.kapu.feeds.publish;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.activity.photo.compress.CompressInfo;
import com.tencent.kapu.activity.photo.compress.ImageCompressor;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import proto.feeds.model.FeedContent;
import proto.feeds.model.FeedContentItem;
import proto.feeds.model.FeedPost;

public class NinePicsFeedPublisher extends TracedFeedPublisher<List<FeedRes>> {
    private String contentText;
    private int moodId;
    /**
     * Set by the fetchAvatarUrl callback in createRequest; createFeedItem reads it only when
     * status is 5.
     */
    private String avatarUrl;
    /**
     * Paths of compressed copies that differ from their source file; filled in preProcess and only
     * logged after a successful upload.
     */
    private List<String> tempFilePaths;
    /**
     * Result of preProcess kept for reuse: once set, a later preProcess hands it back without
     * compressing again, and createFeedItem prefers it to mediaList.
     */
    private List<FeedRes> feedResList;

    private final List<LocalMediaInfo> mediaList;
    /**
     * One list of mentioned user ids per picture, paired with mediaList and the resource list by
     * index.
     */
    private final List<List<String>> atUidLists;

    NinePicsFeedPublisher(Context context, String contentText, int moodId, List<LocalMediaInfo> localMediaInfos,
                          List<List<String>> atUidLists) {
        super(context);
        this.contentText = contentText;
        this.moodId = moodId;
        mediaList = localMediaInfos;
        this.atUidLists = atUidLists;
    }

    @Override
    protected void preProcess(final ValueConsumer<List<FeedRes>> consumer) {
        super.preProcess(consumer);
        Logger.debug("NinePicsFeedPublisher", 1, "preProcess");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A previous run already built the list, so it is delivered again and compression
                // is skipped.
                if (feedResList != null) {
                    consumer.accept(feedResList);
                    return;
                }
                // Assigned before the try, so if a later step throws, the consumer still gets
                // whatever entries were added so far, possibly none.
                feedResList = new ArrayList<>();
                try {
                    Logger.debug("NinePicsFeedPublisher", 1, "compressImage:" + mediaList);
                    tempFilePaths = new ArrayList<>();
                    for (int i = 0; i < mediaList.size(); ++i) {
                        LocalMediaInfo info = mediaList.get(i);
                        FeedRes res = new FeedRes();
                        res.resFilePath =  info.path;
                        res.type = 2;

                        res.width = info.mediaWidth;
                        res.height = info.mediaHeight;

                        // A picture rotated by 90 or 270 degrees shows with its axes swapped: a
                        // 4000x3000 file with orientation 90 is recorded as 3000 wide and 4000
                        // high.
                        if (info.orientation == 90 || info.orientation == 270) {
                            res.width = info.mediaHeight;
                            res.height = info.mediaWidth;
                        }

                        feedResList.add(res);

                        CompressInfo compressInfo = new CompressInfo(res.resFilePath, 0);
                        // Errors are caught per picture, so a failing image keeps its original
                        // path and size and the loop moves on to the next one.
                        try {
                        if (ImageCompressor.compress(compressInfo)) {
                            if (!TextUtils.isEmpty(compressInfo.destPath) &&
                                    FileUtils.fileExists(compressInfo.destPath)) {
                                // Only an output that is a new file counts as temporary; if the
                                // compressor reports the source path itself, nothing is recorded.
                                if (!res.resFilePath.equals(compressInfo.destPath)) {
                                    tempFilePaths.add(compressInfo.destPath);
                                }
                                res.resFilePath = compressInfo.destPath;
                                // The compressed size replaces the orientation-adjusted size
                                // computed above.
                                res.width = compressInfo.destWidth;
                                res.height = compressInfo.destHeight;
                            }
                        }
                        } catch (Exception e) {
                            Logger.error("NinePicsFeedPublisher", 1, "compressImage failed:" + info.path, e);
                        }
                    }

                    Logger.debug("NinePicsFeedPublisher", 1, "compressImage complete");

                } catch (Exception e) {
                    Logger.error("NinePicsFeedPublisher", 1, "preProcess failed", e);
                }

                // Reached after success and after a caught failure alike, so the consumer always
                // receives a list, never null.
                consumer.accept(feedResList);
            }
        });
    }

    @Override
    protected void createRequest(final List<FeedRes> resList,
                                 final ValueConsumer<RequestBuilder> consumer) {
        super.createRequest(resList, consumer);

        // All further work runs inside the avatar callback; an empty URL ends the publish with
        // error -4 and a null builder.
        getStatistics().fetchAvatarUrl(moodId, new ValueConsumer<String>() {
            @Override
            public void accept(String s) {
                avatarUrl = s;
                if (TextUtils.isEmpty(avatarUrl)) {
                    setError(-4, "avatar url is empty");
                    consumer.accept(null);
                    return;
                }

                // Paths are collected in resList order; the upload result maps each path back to
                // its URL.
                List<String> filePaths = new ArrayList<>();
                for (FeedRes res : resList) {
                    filePaths.add(res.resFilePath);
                }
                PublishRequest request = new PublishRequest();
                request.retryCount = 2;
                request.filePaths = filePaths;
                request.cmd = "cmshowar_cos_auth.apply_upload_file";
                request.resumable = false;
                PublishTaskManager.getInstance().publishFile(getAppContext(), request, new PublishListener() {
                    @Override
                    public void onPublishProgress(int progressIndex, String path, int progress, long totalProgress) {
                        // Upload progress is capped at 99, so a totalProgress of 100 is reported
                        // as 99.
                        setProgress(Math.min((int) totalProgress, 99));
                    }

                    @Override
                    public void onPublishComplete(int code, PublishResult result) {
                        if (Logger.isDebugEnabled() && result != null) {
                            Logger.debug("NinePicsFeedPublisher", 2, "onPublishComplete，"
                                    + " retCode:" + result.code
                                    + " retMsg : " + result.message);
                        }

                        // A null result or a nonzero code goes to the error branch below.
                        if (result != null && result.code == 0) {
                            try {
                                FeedContent.Builder builder = FeedContent.newBuilder();
                                builder.setMoodId(moodId)
                                        .setText(contentText)
                                        .setAvatarUrl(avatarUrl);

                                for (int i = 0; i < resList.size(); ++i) {
                                    FeedRes res = resList.get(i);
                                    // The URL is looked up by the exact path that was uploaded, so
                                    // resFilePath must not change between collecting the paths and
                                    // this lookup.
                                    res.url = result.urls.get(res.resFilePath);

                                    // Each item copies the width and height from preProcess and
                                    // the i-th mention list; too few mention lists throws, and the
                                    // catch below turns that into error -4.
                                    builder.addRes(FeedContentItem.newBuilder()
                                            .setType(1)
                                            .setUrl(res.url).setText("").setSubtitle("")
                                            .setPosition(0)
                                            .setWidth(res.width)
                                            .setHeight(res.height)
                                            .addAllAtUid(atUidLists.get(i)).build());

                                    if (Logger.isDebugEnabled()) {
                                        Logger.debug("NinePicsFeedPublisher", 2,
                                                "onPublishComplete addUrl:", result.urls.get(res.resFilePath));
                                    }
                                }

                                // Content type comes from getType(), 3 here, and a topic from
                                // getState() is added only when it is positive.
                                FeedPost.Builder fbuilder = FeedPost.newBuilder()
                                        .setContentType(getType()).setMultiResPost(builder.build());
                                if (getState() > 0) {
                                    fbuilder.addTopic(getState());
                                }

                                // toString logs only the mood id and whether text is present,
                                // never the text itself.
                                RequestBuilder request = new RequestBuilder(fbuilder) {
                                    @Override
                                    public String toString() {
                                        String sb = "content={" + "mHeadTplId=" +
                                                moodId + "," +
                                                "mContent=" +
                                                (!TextUtils.isEmpty(contentText))
                                                + "}";
                                        return sb;
                                    }
                                };
                                consumer.accept(request);
                            } catch (Exception e) {
                                Logger.error("NinePicsFeedPublisher", 1, "generateSTFeedContent failed!", e);
                                // A null exception message is replaced by a fixed string, so the
                                // error text is never null.
                                setError(-4, e.getMessage() == null ? "e.getMessage() == null" : e.getMessage());
                                consumer.accept(null);
                            }

                            // Runs after the request has been handed on; when debug logging is on
                            // it only logs each temporary compressed path.
                            try {
                                for (String path : tempFilePaths) {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.debug("NinePicsFeedPublisher", 2, "onPublishComplete, leave file: ", path);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.exception("NinePicsFeedPublisher", 1, e);
                            }
                        } else {
                            // The error text carries the upload code and message, or notes that
                            // the result was null.
                            String msg = (result == null ? "result == null" :
                                    ("retCode=" + result.code + ", descMsg=" + result.message));
                            setError(-4, "cos error, " + msg);
                            consumer.accept(null);

                            if (Logger.isDebugEnabled()) {
                                Logger.debug("NinePicsFeedPublisher", 2, "onPublishComplete error");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected FeedItem createFeedItem() {
        // User fields come from the current user; content type 3 matches getType().
        FeedItem item = new FeedItem();
        item.mUserId = UserInfoManager.getInstance().getCurrentUserInfo().uid;
        item.mNickName = UserInfoManager.getInstance().getCurrentUserInfo().nickname;
        item.mGenderType = UserInfoManager.getInstance().getCurrentUserInfo().sex;
        item.mContentText = contentText;
        item.mMoodId = moodId;
        item.mContentType = 3;
        // Mood text and color are filled only when sticker info for moodId is found; otherwise
        // they stay unset.
        FeedsEmojiInfo info = ResourceCacheManager.getInstance().getStickerInfo(moodId);
        if (info != null) {
            item.mMoodText = info.wording;
            item.mMoodTextColor = info.sortOrder;
        }

        // After preProcess the compressed resources with their final sizes are used; before it the
        // raw media entries are used. Either way, mentions are added by index.
        if (feedResList != null) {
            for (int i = 0; i < feedResList.size(); ++i) {
                FeedItem.FeedRes res = new FeedItem.FeedRes(feedResList.get(i));
                res.atUids.addAll(atUidLists.get(i));
                item.mFeedResList.add(res);
            }
        } else {
            for (int i = 0; i < mediaList.size(); ++i) {
                FeedItem.FeedRes res = new FeedItem.FeedRes(mediaList.get(i));
                res.atUids.addAll(atUidLists.get(i));
                item.mFeedResList.add(res);
            }
        }

        // Status 5 takes the feed id and time from the server result; any other status builds a
        // pending item with the local avatar file, the current time in seconds (12345 ms becomes
        // 12) and mStatus 1.
        if (status == 5) {
            item.mAvatarUrl = avatarUrl;
            item.mFeedId = result.getFeedId();
            item.mPublishTime = result.getCtime();
        } else {
            item.mAvatarUrl = Uri.fromFile(new File(
                    getStatistics().getLocalPath(moodId))).toString();
            item.mPublishTime = System.currentTimeMillis() / 1000;
            item.mStatus = 1L;
        }
        if (getState() > 0) {
            item.mTopicList.add(getState());
        }

        return item;
    }

    @Override
    public String getTitle() {
        // Uses the first resource's url, so the item must hold at least one resource.
        return getFeedItem().mFeedResList.get(0).url;
    }

    @Override
    protected int getType() {
        // Fixed content type for multi-picture feeds, also sent in the FeedPost and stored as the
        // FeedItem content type.
        return 3;
    }
}
