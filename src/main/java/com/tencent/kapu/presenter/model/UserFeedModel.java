/*
 * Fetches one user's feed list from the server and turns the JSON reply into a mixed list for a
 * FeedListCallback. loadFeeds sends a UTF-8 JSON body holding the target uid. The listener's
 * notifyResult decodes the reply, walks feed_list, and converts each entry either through
 * parseFeed, which maps nested JSON onto builder-made FeedItemData messages, or through
 * FeedDisplay.fromJson. Success is delivered as code 0 with the list, and a request failure as
 * code -200 with null. The callback given to the constructor is the only state and is read on each
 * result.
 */
package com.tencent.kapu.presenter.model;

import com.tencent.common.log.Logger;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.presenter.FeedListCallback;
import com.tencent.kapu.presenter.UserFeedsFetcher;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import proto.feeds.model.CommentContent;
import proto.feeds.model.CommentData;
import proto.feeds.model.CommentList;
import proto.feeds.model.FeedBackgroundPost;
import proto.feeds.model.FeedContent;
import proto.feeds.model.FeedContent2;
import proto.feeds.model.FeedContentItem;
import proto.feeds.model.FeedItemData;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedPublishResult;
import proto.feeds.model.FeedTemplatePost;
import proto.feeds.model.PraiseData;
import proto.feeds.model.PraiseInfo;

public class UserFeedModel implements UserFeedsFetcher {
    /**
     * Receives every outcome; when null, notifyResult returns without parsing the reply.
     */
    private FeedListCallback view;

    public UserFeedModel(FeedListCallback view) {
        this.view = view;
    }

    /**
     * Maps one feed object field by field. Any exception, such as a missing content, data, video,
     * pics or list node, or a numeric field that is not a number, is logged and turns the whole
     * feed into null rather than a partial item.
     */
    private FeedItemData parseFeed(JSONObject feedObj) {
        try {
            FeedItemData.Builder feedItemBuilder = FeedItemData.newBuilder();
            // feed_key is optional, but when it is present its ctime string must parse as a long
            // or the feed is dropped.
            if (feedObj.optJSONObject("feed_key") != null) {
                FeedPublishResult.Builder feedPublishResultBuilder = FeedPublishResult.newBuilder();
                feedPublishResultBuilder.setCtime(Long.parseLong(feedObj.optJSONObject("feed_key").optString("ctime")));
                feedPublishResultBuilder.setFeedId(feedObj.optJSONObject("feed_key").optString("feed_id"));
                feedPublishResultBuilder.setUid(feedObj.optJSONObject("feed_key").optString("uid"));
                feedItemBuilder.setFeedKey(feedPublishResultBuilder.build());
            }
            // optInt and optLong give 0 for absent keys, so a missing type or status becomes 0
            // without failing.
            feedItemBuilder.setFeedType(feedObj.optInt("feed_type"));
            feedItemBuilder.setStatus(feedObj.optLong("status"));
            JSONObject content = feedObj.optJSONObject("content");
            FeedPost.Builder feedPostBuilder = FeedPost.newBuilder();
            // The content type picks which payload key is read: 1 reads data1 as a template post,
            // 2 reads data2 as a background post, 3 reads data3 with a pics array, and 4 reads
            // data4 with one video; any other value leaves only the type set.
            int type = content.optInt("type");
            feedPostBuilder.setContentType(type);
            if (type == 1) {
                FeedTemplatePost.Builder postBuilder = FeedTemplatePost.newBuilder();
                JSONObject data = content.optJSONObject("data1");
                postBuilder.setAvatarUrl(data.optString("head_url"));
                postBuilder.setText(data.optString("content_txt"));
                postBuilder.setStyleId(data.optInt("content_tpl_id"));
                postBuilder.setMoodId(data.optInt("head_tpl_id"));
                feedPostBuilder.setTemplatePost(postBuilder.build());
            }
            if (type == 2) {
                FeedBackgroundPost.Builder backgroundPostBuilder = FeedBackgroundPost.newBuilder();
                JSONObject data = content.optJSONObject("data2");
                backgroundPostBuilder.setAvatarUrl(data.optString("head_url"));
                backgroundPostBuilder.setText(data.optString("content_txt"));
                backgroundPostBuilder.setMoodId(data.optInt("head_tpl_id"));
                backgroundPostBuilder.setBackground(data.optString("content_bg"));
                feedPostBuilder.setBackgroundPost(backgroundPostBuilder.build());
            }

            if (type == 3) {
                FeedContent.Builder postBuilder = FeedContent.newBuilder();
                JSONObject data = content.optJSONObject("data3");
                postBuilder.setAvatarUrl(data.optString("head_url"));
                postBuilder.setText(data.optString("content_txt"));
                postBuilder.setMoodId(data.optInt("head_tpl_id"));

                // pics must be present for type 3; each entry is added at its JSON index, so
                // resources follow the server's order.
                JSONArray jsonArray = data.optJSONArray("pics");
                for (int i = 0; i < jsonArray.length(); i++) {
                    FeedContentItem.Builder item = FeedContentItem.newBuilder();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    item.setCover(obj.optString("cover"));
                    item.setDuration(obj.optInt("duration"));
                    item.setHeight(obj.optInt("height"));
                    item.setWidth(obj.optInt("width"));
                    item.setThumb(obj.optString("thumb"));
                    item.setType(obj.optInt("type"));
                    item.setUrl(obj.optString("url"));
                    postBuilder.addRes(i, item.build());
                }
                feedPostBuilder.setMultiResPost(postBuilder.build());
            }

            if (type == 4) {
                FeedContent2.Builder postBuilder = FeedContent2.newBuilder();
                JSONObject data = content.optJSONObject("data4");
                postBuilder.setAvatarUrl(data.optString("head_url"));
                postBuilder.setText(data.optString("content_txt"));
                postBuilder.setMoodId(data.optInt("head_tpl_id"));
                // Type 4 carries a single media item, so the same fields are read from one video
                // object instead of an array.
                JSONObject jsonObject = data.optJSONObject("video");
                FeedContentItem.Builder item = FeedContentItem.newBuilder();
                item.setCover(jsonObject.optString("cover"));
                item.setDuration(jsonObject.optInt("duration"));
                item.setHeight(jsonObject.optInt("height"));
                item.setWidth(jsonObject.optInt("width"));
                item.setThumb(jsonObject.optString("thumb"));
                item.setType(jsonObject.optInt("type"));
                item.setUrl(jsonObject.optString("url"));
                postBuilder.setRes(item.build());
                feedPostBuilder.setSingleResPost(postBuilder.build());
            }

            // Praise data is optional, but once present total_num must be numeric, zan_list must
            // exist, and each entry's ctime must parse as a long.
            JSONObject zan_info = feedObj.optJSONObject("zan_info");
            if (zan_info != null) {
                PraiseInfo.Builder zanInfoBuilder = PraiseInfo.newBuilder();
                zanInfoBuilder.setTotalCount(Long.parseLong(zan_info.optString("total_num")));
                JSONArray zanArray = zan_info.optJSONArray("zan_list");
                for (int i = 0; i < zanArray.length(); i++) {
                    JSONObject obj = zanArray.getJSONObject(i);
                    PraiseData.Builder builder = PraiseData.newBuilder();
                    builder.setTime(Long.parseLong(obj.optString("ctime")));
                    builder.setPraiseType(obj.optInt("zan_tpl_id"));
                    builder.setUid(obj.optString("uid"));
                    zanInfoBuilder.addPraise(i, builder.build());
                }
                feedItemBuilder.setPraiseInfo(zanInfoBuilder.build());
            }

            // Comments follow the same rule, and each comment also needs a content object for its
            // head template, head url and text.
            JSONObject cmt_info = feedObj.optJSONObject("cmt_info");
            if (cmt_info != null) {
                CommentList.Builder commentInfoBuilder = CommentList.newBuilder();
                commentInfoBuilder.setTotalCount(Long.parseLong(cmt_info.optString("cmt_num")));
                JSONArray cmtArray = cmt_info.optJSONArray("cmt_list");
                for (int i = 0; i < cmtArray.length(); i++) {
                    JSONObject obj = cmtArray.getJSONObject(i);
                    CommentData.Builder builder = CommentData.newBuilder();
                    builder.setTime(Long.parseLong(obj.optString("ctime")));
                    builder.setId(obj.optString("id"));
                    builder.setFromUid(obj.optString("uid"));
                    builder.setToUid(obj.optString("to_uid"));
                    CommentContent.Builder commentContentBuilder = CommentContent.newBuilder();
                    JSONObject contentObj = obj.optJSONObject("content");
                    commentContentBuilder.setHeadTplId(contentObj.optInt("cmt_head_tpl_id"));
                    commentContentBuilder.setHeadUrl(contentObj.optString("cmt_head_url"));
                    commentContentBuilder.setText(contentObj.optString("txt"));
                    builder.setContent(commentContentBuilder.build());
                    commentInfoBuilder.addComment(i, builder.build());
                }
                feedItemBuilder.setCommentList(commentInfoBuilder.build());
            }

            // The post is attached after all branches, so every feed gets one, even with an
            // unrecognised content type.
            feedItemBuilder.setPost(feedPostBuilder.build());
            FeedItemData feed = feedItemBuilder.build();
            return feed;
        } catch (Exception e) {
            Logger.error("UserInfoModel", 1, "jsonToSTFeed e=" + e.toString());
            return null;
        }
    }

    @Override
    public void loadFeeds(String uid) {
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("to_uid", uid);
            byte[] data = postObj.toString().getBytes("UTF-8");
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_user_recmd.get_feed_list", data, new WnsRequestListener<byte[]>() {
                @Override
                public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int code, Object extraVal, final byte[] data) {
                    Logger.info("UserInfoModel", 1, "CMD_GET_EXPLORE_FEEDS onUISuccess");
                    // With no callback there is nobody to notify, so the reply is not parsed.
                    if (view == null) {
                        return;
                    }
                    try {
                        String strJson = new String(data, "UTF-8");
                        Logger.info("UserInfoModel", 1, "getUgetUserMixFeedsserInfo strJson:" + strJson);
                        JSONObject obj = new JSONObject(strJson);
                        final JSONArray feedList = obj.optJSONArray("feed_list");
                        ArrayList list = new ArrayList();
                        // A missing or empty feed_list still yields a success call with an empty
                        // list.
                        if (feedList != null && feedList.length() > 0) {
                            for (int i = 0; i < feedList.length(); i++) {
                                JSONObject feedObjList = feedList.getJSONObject(i);
                                int type = feedObjList.optInt("type");
                                JSONObject feedObj = feedObjList.optJSONObject("feed");
                                // An entry of type 1 goes through parseFeed and is wrapped in a
                                // FeedItem; type 2 is added only when FeedDisplay.fromJson returns
                                // non-null; other types are skipped. Example: entries typed 1, 2
                                // and 7 give two elements when the type 2 entry parses.
                                if (type == 1) {
                                    FeedItem item = new FeedItem(parseFeed(feedObj));
                                    list.add(item);
                                } else if (type == 2) {
                                    FeedDisplay display = FeedDisplay.fromJson(feedObj.toString());
                                    if (display != null) {
                                        list.add(display);
                                    }
                                }
                            }
                        }
                        // The raw list mixes FeedItem and FeedDisplay objects, so receivers must
                        // check each element's type.
                        view.onFeedsLoaded(0, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int code, long retCode, String errMsg, Object extraVal) {
                    Logger.info("UserInfoModel", 1, "getUserInfo onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                    view.onFeedsLoaded(-200, null);
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
