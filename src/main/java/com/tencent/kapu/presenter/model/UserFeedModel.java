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

import proto.feed.FeedProto.CommentContent;
import proto.feed.FeedProto.CommentContent.CommentContentBuilder;
import proto.feed.FeedProto.CommentInfo;
import proto.feed.FeedProto.CommentInfo.CommentInfoBuilder;
import proto.feed.FeedProto.CommentItem;
import proto.feed.FeedProto.CommentItem.CommentItemBuilder;
import proto.feed.FeedProto.FeedBackgroundPost;
import proto.feed.FeedProto.FeedBackgroundPost.FeedBackgroundPostBuilder;
import proto.feed.FeedProto.FeedContent;
import proto.feed.FeedProto.FeedContent.FeedContentBuilder;
import proto.feed.FeedProto.FeedContent2;
import proto.feed.FeedProto.FeedContent2.FeedContent2Builder;
import proto.feed.FeedProto.FeedContentItem;
import proto.feed.FeedProto.FeedContentItem.FeedContentItemBuilder;
import proto.feed.FeedProto.FeedDetail;
import proto.feed.FeedProto.FeedDetail.FeedDetailBuilder;
import proto.feed.FeedProto.FeedPost;
import proto.feed.FeedProto.FeedPost.FeedPostBuilder;
import proto.feed.FeedProto.FeedPublishResult;
import proto.feed.FeedProto.FeedPublishResult.FeedPublishResultBuilder;
import proto.feed.FeedProto.FeedTemplatePost;
import proto.feed.FeedProto.FeedTemplatePost.FeedTemplatePostBuilder;
import proto.feed.FeedProto.ZanInfo;
import proto.feed.FeedProto.ZanInfo.ZanInfoBuilder;
import proto.feed.FeedProto.ZanItem;
import proto.feed.FeedProto.ZanItem.ZanItemBuilder;

/**
 * Fetches a user's mixed feed list over WNS and hands parsed items to the callback.
 */
public class UserFeedModel implements UserFeedsFetcher {
    private FeedListCallback view;

    public UserFeedModel(FeedListCallback view) {
        this.view = view;
    }

    /**
     * Maps one feed JSON object onto the FeedDetail proto. Any exception, such as a missing
     * required object or a non-numeric count or ctime, is logged and the whole feed becomes null.
     */
    private FeedDetail parseFeed(JSONObject feedObj) {
        try {
            FeedDetailBuilder feedItemBuilder = FeedDetail.newBuilder();
            // feed_key is optional; without it no key is set.
            if (feedObj.optJSONObject("feed_key") != null) {
                FeedPublishResultBuilder feedPublishResultBuilder = FeedPublishResult.newBuilder();
                // optString gives "" for a missing ctime and Long.parseLong rejects it, so a key
                // without ctime drops the feed.
                feedPublishResultBuilder.setCtime(Long.parseLong(feedObj.optJSONObject("feed_key").optString("ctime")));
                feedPublishResultBuilder.setFeedId(feedObj.optJSONObject("feed_key").optString("feed_id"));
                feedPublishResultBuilder.setUid(feedObj.optJSONObject("feed_key").optString("uid"));
                feedItemBuilder.setFeedKey(feedPublishResultBuilder.build());
            }
            feedItemBuilder.setFeedType(feedObj.optInt("feed_type"));
            feedItemBuilder.setStatus(feedObj.optLong("status"));
            // content is required: a missing one throws on the next line and the feed is dropped.
            JSONObject content = feedObj.optJSONObject("content");
            FeedPostBuilder feedPostBuilder = FeedPost.newBuilder();
            int type = content.optInt("type");
            feedPostBuilder.setType(type);
            // Each type reads only its own dataN object; any other type value leaves the post with
            // just its type.
            if (type == 1) {
                FeedTemplatePostBuilder postBuilder = FeedTemplatePost.newBuilder();
                JSONObject data = content.optJSONObject("data1");
                postBuilder.setHeadUrl(data.optString("head_url"));
                postBuilder.setContentTxt(data.optString("content_txt"));
                postBuilder.setContentTplId(data.optInt("content_tpl_id"));
                postBuilder.setHeadTplId(data.optInt("head_tpl_id"));
                feedPostBuilder.setData1(postBuilder.build());
            }
            if (type == 2) {
                FeedBackgroundPostBuilder backgroundPostBuilder = FeedBackgroundPost.newBuilder();
                JSONObject data = content.optJSONObject("data2");
                backgroundPostBuilder.setHeadUrl(data.optString("head_url"));
                backgroundPostBuilder.setContentTxt(data.optString("content_txt"));
                backgroundPostBuilder.setHeadTplId(data.optInt("head_tpl_id"));
                backgroundPostBuilder.setContentBg(data.optString("content_bg"));
                feedPostBuilder.setData2(backgroundPostBuilder.build());
            }

            if (type == 3) {
                FeedContentBuilder postBuilder = FeedContent.newBuilder();
                JSONObject data = content.optJSONObject("data3");
                postBuilder.setHeadUrl(data.optString("head_url"));
                postBuilder.setContentTxt(data.optString("content_txt"));
                postBuilder.setHeadTplId(data.optInt("head_tpl_id"));

                // For type 3 the pics array must exist; an empty one yields no pictures.
                JSONArray jsonArray = data.optJSONArray("pics");
                for (int i = 0; i < jsonArray.length(); i++) {
                    FeedContentItemBuilder item = FeedContentItem.newBuilder();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    item.setCover(obj.optString("cover"));
                    item.setDuration(obj.optInt("duration"));
                    item.setHeight(obj.optInt("height"));
                    item.setWidth(obj.optInt("width"));
                    item.setThumb(obj.optString("thumb"));
                    item.setType(obj.optInt("type"));
                    item.setUrl(obj.optString("url"));
                    postBuilder.addPics(i, item.build());
                }
                feedPostBuilder.setData3(postBuilder.build());
            }

            if (type == 4) {
                FeedContent2Builder postBuilder = FeedContent2.newBuilder();
                JSONObject data = content.optJSONObject("data4");
                postBuilder.setHeadUrl(data.optString("head_url"));
                postBuilder.setContentTxt(data.optString("content_txt"));
                postBuilder.setHeadTplId(data.optInt("head_tpl_id"));
                // The video object is required for type 4.
                JSONObject jsonObject = data.optJSONObject("video");
                FeedContentItemBuilder item = FeedContentItem.newBuilder();
                item.setCover(jsonObject.optString("cover"));
                item.setDuration(jsonObject.optInt("duration"));
                item.setHeight(jsonObject.optInt("height"));
                item.setWidth(jsonObject.optInt("width"));
                item.setThumb(jsonObject.optString("thumb"));
                item.setType(jsonObject.optInt("type"));
                item.setUrl(jsonObject.optString("url"));
                postBuilder.setVideo(item.build());
                feedPostBuilder.setData4(postBuilder.build());
            }

            JSONObject zan_info = feedObj.optJSONObject("zan_info");
            if (zan_info != null) {
                ZanInfoBuilder zanInfoBuilder = ZanInfo.newBuilder();
                // Counts arrive as strings and must parse as longs, e.g. "12" becomes 12.
                zanInfoBuilder.setTotalNum(Long.parseLong(zan_info.optString("total_num")));
                // Once zan_info is present, zan_list must be too.
                JSONArray zanArray = zan_info.optJSONArray("zan_list");
                for (int i = 0; i < zanArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, dropping the feed.
                    JSONObject obj = zanArray.getJSONObject(i);
                    ZanItemBuilder builder = ZanItem.newBuilder();
                    builder.setCtime(Long.parseLong(obj.optString("ctime")));
                    builder.setZanTplId(obj.optInt("zan_tpl_id"));
                    builder.setUid(obj.optString("uid"));
                    zanInfoBuilder.addZanList(i, builder.build());
                }
                feedItemBuilder.setZanInfo(zanInfoBuilder.build());
            }

            JSONObject cmt_info = feedObj.optJSONObject("cmt_info");
            if (cmt_info != null) {
                CommentInfoBuilder commentInfoBuilder = CommentInfo.newBuilder();
                commentInfoBuilder.setCmtNum(Long.parseLong(cmt_info.optString("cmt_num")));
                // Once cmt_info is present, cmt_list and each comment's content object must be
                // present too.
                JSONArray cmtArray = cmt_info.optJSONArray("cmt_list");
                for (int i = 0; i < cmtArray.length(); i++) {
                    JSONObject obj = cmtArray.getJSONObject(i);
                    CommentItemBuilder builder = CommentItem.newBuilder();
                    builder.setCtime(Long.parseLong(obj.optString("ctime")));
                    builder.setId(obj.optString("id"));
                    builder.setUid(obj.optString("uid"));
                    builder.setToUid(obj.optString("to_uid"));
                    CommentContentBuilder commentContentBuilder = CommentContent.newBuilder();
                    JSONObject contentObj = obj.optJSONObject("content");
                    commentContentBuilder.setCmtHeadTplId(contentObj.optInt("cmt_head_tpl_id"));
                    commentContentBuilder.setCmtHeadUrl(contentObj.optString("cmt_head_url"));
                    commentContentBuilder.setTxt(contentObj.optString("txt"));
                    builder.setContent(commentContentBuilder.build());
                    commentInfoBuilder.addCmtList(i, builder.build());
                }
                feedItemBuilder.setCmtInfo(commentInfoBuilder.build());
            }

            feedItemBuilder.setContent(feedPostBuilder.build());
            FeedDetail feed = feedItemBuilder.build();
            return feed;
        } catch (Exception e) {
            Logger.error("UserInfoModel", 1, "jsonToSTFeed e=" + e.toString());
            return null;
        }
    }

    /**
     * Sends to_uid as UTF-8 JSON; the result arrives only through the listener.
     */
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
                    if (view == null) {
                        return;
                    }
                    try {
                        String strJson = new String(data, "UTF-8");
                        Logger.info("UserInfoModel", 1, "getUgetUserMixFeedsserInfo strJson:" + strJson);
                        JSONObject obj = new JSONObject(strJson);
                        final JSONArray feedList = obj.optJSONArray("feed_list");
                        ArrayList list = new ArrayList();
                        // Type 1 entries become FeedItem wrappers around parseFeed, type 2 become
                        // FeedDisplay when it parses, other types are skipped; the list may mix
                        // both classes.
                        if (feedList != null && feedList.length() > 0) {
                            for (int i = 0; i < feedList.length(); i++) {
                                JSONObject feedObjList = feedList.getJSONObject(i);
                                int type = feedObjList.optInt("type");
                                JSONObject feedObj = feedObjList.optJSONObject("feed");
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
                        // Code 0 is sent even for an empty or missing feed_list, with an empty
                        // list.
                        view.onFeedsLoaded(0, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int code, long retCode, String errMsg, Object extraVal) {
                    Logger.info("UserInfoModel", 1, "getUserInfo onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                    // Every transport event counts as failure: code -200 with a null list.
                    view.onFeedsLoaded(-200, null);
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            });
        } catch (Throwable e) {
            // Failures building or sending the request are printed only; no callback fires.
            e.printStackTrace();
        }
    }
}
