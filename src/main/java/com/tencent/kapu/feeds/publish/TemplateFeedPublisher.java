/*
 * Publishes a text feed decorated either by a preset template (type 1) or by a user-supplied
 * background picture. preProcess hands on an empty string for any type but 2. For type 2 it hands
 * on a compressed copy of templateInfo.localPath, or the original path when compression fails.
 * createRequest fetches the avatar URL, then either builds a FeedTemplatePost at once or uploads
 * the picture and builds a FeedBackgroundPost from the returned URL. avatarUrl and contentBgUrl,
 * set in those callbacks, are later read by createFeedItem and toJson.
 */
package com.tencent.kapu.feeds.publish;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.compress.CompressInfo;
import com.tencent.kapu.activity.photo.compress.ImageCompressor;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import proto.feeds.model.FeedBackgroundPost;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedTemplatePost;

public class TemplateFeedPublisher extends TracedFeedPublisher<String> {
    private final String contentText;
    private final int moodId;
    private final FeedsTemplateInfo templateInfo;

    /**
     * Set by the fetchAvatarUrl callback; createFeedItem reads it only when status is 5.
     */
    private String avatarUrl;
    /**
     * Uploaded background URL, set only after a successful type 2 upload and null before that.
     */
    private String contentBgUrl;

    TemplateFeedPublisher(Context context, String content, int moodId, FeedsTemplateInfo info) {
        super(context);
        contentText = content;
        this.moodId = moodId;
        // A null info falls back to FeedsTemplateInfo.defaultInfo(), so later code reads
        // templateInfo without null checks.
        templateInfo = info == null ? FeedsTemplateInfo.defaultInfo() : info;

        // type 1: template feed, type 2: feed with an uploaded background picture
        if (templateInfo.type == 1) {
            // Only type 1 publishers get this observer, which shows a success or failure toast;
            // status changes are ignored.
            addObserver(new PublishObserver() {
                @Override
                public void onSucceeded(FeedPublisher publisher, String feedId, long publishTime, String topicIds,
                                        String errorMsg) {
                    ToastHelper.makeTextResource(getAppContext(), 2,
                            R.string.feeds_publish_succ, Toast.LENGTH_SHORT).showToast();
                }

                @Override
                public void onFailed(FeedPublisher publisher, int errCode, long publishTime, String errorMsg) {
                    ToastHelper.makeTextResource(getAppContext(), 1,
                            R.string.feeds_publish_failed, Toast.LENGTH_SHORT).showToast();
                }

                @Override
                public void onStatusChanged(FeedPublisher publisher, int status) {
                }
            });
        }
    }

    @Override
    protected int getType() {
        // Content type follows the template type and is sent as the FeedPost content type and
        // stored as the FeedItem content type.
        return templateInfo.type;
    }

    @Override
    protected void preProcess(final ValueConsumer<String> consumer) {
        super.preProcess(consumer);

        // Only type 2 needs a file; any other type hands on an empty string right away on the
        // calling thread.
        if (templateInfo.type != 2) {
            consumer.accept("");
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Starts as the original path, so when compression fails or leaves no output
                    // file, the uncompressed picture is used.
                    String filePath = templateInfo.localPath;
                    try {
                        Logger.debug("TemplateFeedPublisher", 1, "compressImage:" + templateInfo.localPath);
                        CompressInfo compressInfo = new CompressInfo(templateInfo.localPath, 0);
                        boolean result = ImageCompressor.compress(compressInfo);
                        if (result &&
                                !TextUtils.isEmpty(compressInfo.destPath) &&
                                FileUtils.fileExists(compressInfo.destPath)) {
                            filePath = compressInfo.destPath;
                        }
                        Logger.debug("TemplateFeedPublisher", 1, "compressImage complete");
                    } catch (Exception e) {
                        Logger.error("TemplateFeedPublisher", 1, "preProcess failed", e);
                    }
                    // Reached both on success and after a caught error, so the consumer always
                    // receives a path.
                    consumer.accept(filePath);
                }
            });
        }
    }

    @Override
    protected FeedItem createFeedItem() {
        FeedItem item = new FeedItem();
        item.mUserId = UserInfoManager.getInstance().getCurrentUserInfo().uid;
        item.mNickName = UserInfoManager.getInstance().getCurrentUserInfo().nickname;
        item.mGenderType = UserInfoManager.getInstance().getCurrentUserInfo().sex;
        item.mContentText = contentText;
        item.mMoodId = moodId;
        // Content type and template id are both taken from templateInfo for every type.
        item.mContentType = templateInfo.type;
        item.mFeedStyleId = templateInfo.id;
        FeedsEmojiInfo info = ResourceCacheManager.getInstance().getStickerInfo(moodId);
        if (info != null) {
            item.mMoodText = info.wording;
            item.mMoodTextColor = info.sortOrder;
        }
        // Status 5 takes the id and time from the server result and, for type 2, the uploaded
        // background URL. Otherwise a pending item is built with the local avatar file, the local
        // background picture for type 2, the time in seconds and mStatus 1.
        if (status == 5) {
            item.mAvatarUrl = avatarUrl;
            item.mFeedId = result.getFeedId();
            item.mPublishTime = result.getCtime();
            if (item.mContentType == 2) {
                item.mContentBg = contentBgUrl;
            }
        } else {
            item.mAvatarUrl = Uri.fromFile(new File(
                    getStatistics().getLocalPath(moodId))).toString();
            item.mPublishTime = System.currentTimeMillis() / 1000;
            item.mStatus = 1L;
            if (item.mContentType == 2) {
                item.mContentBg = Uri.fromFile(new File(templateInfo.localPath)).toString();
            }
        }
        if (getState() > 0) {
            item.mTopicList.add(getState());
        }
        return item;
    }

    @Override
    public String getTitle() {
        // mContentBg is set by createFeedItem only for type 2 items.
        return getFeedItem().mContentBg;
    }

    @Override
    public JSONObject toJson(Object data) throws JSONException {
        // Adds the text and background under "data" on top of the base JSON. Type 1 uses the
        // template's preset background; other types use the uploaded URL, which is null until the
        // upload succeeds.
        JSONObject json = super.toJson(data);
        JSONObject itemJson = new JSONObject();
        itemJson.put("content_txt", contentText);
        if (templateInfo.type == 1) {
            itemJson.put("content_bg", templateInfo.backgroundUrl);
        } else {
            itemJson.put("content_bg", contentBgUrl);
        }
        json.put("data", itemJson);
        return json;
    }

    @Override
    protected void createRequest(final String path, final ValueConsumer<RequestBuilder> consumer) {
        super.createRequest(path, consumer);
        // All work happens in the avatar callback; an empty avatar URL ends the publish with error
        // -4 and a null builder.
        getStatistics().fetchAvatarUrl(moodId, new ValueConsumer<String>() {
            @Override
            public void accept(String s) {
                avatarUrl = s;
                if (TextUtils.isEmpty(avatarUrl)) {
                    setError(-4, "avatar url is empty");
                    consumer.accept(null);
                } else {
                    // Type 1 needs no upload: the post refers to the template by its style id.
                    if (templateInfo.type == 1) {
                        FeedTemplatePost templatePost = FeedTemplatePost.newBuilder()
                                .setStyleId(templateInfo.id)
                                .setMoodId(moodId)
                                .setText(contentText)
                                .setAvatarUrl(avatarUrl)
                                .build();
                        FeedPost.Builder feedPostBuilder = FeedPost.newBuilder()
                                .setContentType(getType())
                                .setTemplatePost(templatePost);
                        if (getState() > 0) {
                            feedPostBuilder.addTopic(getState());
                        }
                        // The square flag is off only while consumer.accept runs with this
                        // request, and the saved value is restored right after.
                        boolean publishSquare = isPublishToSquare();
                        setPublishToSquare(false);
                        RequestBuilder request = new RequestBuilder(feedPostBuilder) {
                            @Override
                            public String toString() {
                                String sb = "content={" + "mTemplateId=" + templateInfo.id + "," +
                                        "mHeadTplId=" +
                                        moodId + "," +
                                        "mContent=" +
                                        (!TextUtils.isEmpty(contentText))
                                        + "}";
                                return sb;
                            }
                        };
                        consumer.accept(request);
                        setPublishToSquare(publishSquare);
                    } else {
                        List<String> filePaths = new ArrayList<>();
                        // The single file from preProcess is uploaded on its own.
                        filePaths.add(path);
                        PublishRequest request = new PublishRequest();
                        request.retryCount = 2;
                        request.filePaths = filePaths;
                        request.cmd = "cmshowar_cos_auth.apply_upload_file";
                        request.resumable = false;
                        PublishTaskManager.getInstance().publishFile(getAppContext(), request, new PublishListener() {
                            @Override
                            public void onPublishProgress(int progressIndex, String path, int progress, long totalProgress) {
                                // Upload progress is capped at 99, so a totalProgress of 100 is
                                // reported as 99.
                                setProgress(Math.min((int) totalProgress, 99));
                            }

                            @Override
                            public void onPublishComplete(int code, PublishResult result) {
                                if (Logger.isDebugEnabled() && result != null) {
                                    Logger.debug("TemplateFeedPublisher", 2, "onPublishComplete，"
                                            + " retCode:" + result.code
                                            + " retMsg : " + result.message);
                                }

                                if (result != null && result.code == 0) {
                                    // The URL is keyed by the uploaded path and kept in
                                    // contentBgUrl for createFeedItem and toJson.
                                    contentBgUrl = result.urls.get(path);
                                    FeedBackgroundPost backgroundPost = FeedBackgroundPost.newBuilder()
                                            .setMoodId(moodId)
                                            .setText(contentText)
                                            .setAvatarUrl(avatarUrl)
                                            .setBackground(contentBgUrl)
                                            .build();
                                    FeedPost.Builder feedPostBuilder = FeedPost.newBuilder()
                                            .setContentType(getType())
                                            .setBackgroundPost(backgroundPost);
                                    if (getState() > 0) {
                                        feedPostBuilder.addTopic(getState());
                                    }
                                    // As in the template branch, the square flag is off only
                                    // during consumer.accept and then restored.
                                    boolean publishSquare = isPublishToSquare();
                                    setPublishToSquare(false);
                                    RequestBuilder request = new RequestBuilder(feedPostBuilder) {
                                        @Override
                                        public String toString() {
                                            String sb = "content={" + "mContentBgUrl=" +
                                                    (!TextUtils.isEmpty(contentBgUrl)) + "," +
                                                    "mHeadTplId=" +
                                                    moodId + "," +
                                                    "content=" +
                                                    (!TextUtils.isEmpty(contentText))
                                                    + "}";
                                            return sb;
                                        }
                                    };
                                    consumer.accept(request);
                                    setPublishToSquare(publishSquare);
                                } else {
                                    // The error text carries the upload code and message, or notes
                                    // that the result was null; the consumer gets null.
                                    String msg = (result == null ? "result == null" :
                                            ("retCode=" + result.code + ", descMsg=" + result.message));
                                    setError(-4, "cos error, " + msg);
                                    consumer.accept(null);

                                    if (Logger.isDebugEnabled()) {
                                        Logger.debug("TemplateFeedPublisher", 2, "onPublishComplete error");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
