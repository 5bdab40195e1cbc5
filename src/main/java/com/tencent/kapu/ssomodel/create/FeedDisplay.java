/*
 * Holds one displayed feed item and converts it in three ways: writeTo and readFrom move it
 * through a JCE stream under tags 0 to 25, and fromJson builds it from a JSON string. The static
 * cache_ prototypes are filled once in the static block and passed to readFrom, so the stream
 * knows the element or struct type for each list and nested field. fromJson hands each res entry
 * to FeedRes.fromJson and builds comment previews inline. It rejects items that lack required
 * identity fields or any usable resource.
 */
package com.tencent.kapu.ssomodel.create;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.log.Logger;
import com.tencent.kapu.ssomodel.assess.CmtPreview;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedDisplay extends JceStruct {

    /**
     * Prototype values for readFrom. The static block puts exactly one element in each list, and
     * that element tells the JCE reader what type to decode for that list's items.
     */
    static ArrayList<TagDisplay> cache_tag;
    static ArrayList<FeedRes> cache_res;
    static ArrayList<CmtPreview> cache_top_cmt;
    static ArrayList<Integer> cache_category_list;
    static int cache_status;
    static int cache_type;
    static ArrayList<Integer> cache_badge_list;
    static ArrayList<TopicDisplay> cache_topic_list;
    static RecommendInfo cache_recommend_info;
    public String id = "";
    public String author_id = "";
    public String author_name = "";
    public String author_avatar = "";
    public ArrayList<TagDisplay> tag = null;
    public ArrayList<FeedRes> res = null;
    public String description = "";
    public String pub_time = "";
    public int like_cnt = 0;
    public int collect_cnt = 0;
    public int cmt_cnt = 0;
    public int is_follow = 0;
    public int is_liked = 0;
    public int is_collect = 0;
    public ArrayList<CmtPreview> top_cmt = null;
    public ArrayList<Integer> category_list = null;
    public int status = 0;
    public String title = "";
    public int type = 0;
    public String h5_detail_url = "";
    public ArrayList<Integer> badge_list = null;
    public ArrayList<TopicDisplay> topic_list = null;
    /**
     * These four fields have no initializer. verify_title and recommend_info start null, so
     * writeTo skips their tags until they are assigned. verify_state and pub_ts start at 0 and are
     * always written.
     */
    public int verify_state;
    public String verify_title;
    public RecommendInfo recommend_info;
    public long pub_ts;

    public FeedDisplay() {
    }

    /**
     * Reference fields are written only when non-null, which leaves their tag absent. int and long
     * fields are always written, even when 0. Tag numbers must match readFrom exactly, because the
     * reader matches fields by tag rather than by position.
     */
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (null != this.id) {
            paramJceOutputStream.write(this.id, 0);
        }
        if (null != this.author_id) {
            paramJceOutputStream.write(this.author_id, 1);
        }
        if (null != this.author_name) {
            paramJceOutputStream.write(this.author_name, 2);
        }
        if (null != this.author_avatar) {
            paramJceOutputStream.write(this.author_avatar, 3);
        }
        if (null != this.tag) {
            paramJceOutputStream.write(this.tag, 4);
        }
        if (null != this.res) {
            paramJceOutputStream.write(this.res, 5);
        }
        if (null != this.description) {
            paramJceOutputStream.write(this.description, 6);
        }
        if (null != this.pub_time) {
            paramJceOutputStream.write(this.pub_time, 7);
        }
        paramJceOutputStream.write(this.like_cnt, 8);
        paramJceOutputStream.write(this.collect_cnt, 9);
        paramJceOutputStream.write(this.cmt_cnt, 10);
        paramJceOutputStream.write(this.is_follow, 11);
        paramJceOutputStream.write(this.is_liked, 12);
        paramJceOutputStream.write(this.is_collect, 13);

        if (null != this.top_cmt) {
            paramJceOutputStream.write(this.top_cmt, 14);
        }
        if (null != this.category_list) {
            paramJceOutputStream.write(this.category_list, 15);
        }
        paramJceOutputStream.write(this.status, 16);

        if (null != this.title) {
            paramJceOutputStream.write(this.title, 17);
        }
        paramJceOutputStream.write(this.type, 18);
        if (null != this.h5_detail_url) {
            paramJceOutputStream.write(this.h5_detail_url, 19);
        }
        if (null != this.badge_list) {
            paramJceOutputStream.write(this.badge_list, 20);
        }
        if(topic_list != null) {
            paramJceOutputStream.write(topic_list, 21);
        }
        paramJceOutputStream.write(this.verify_state, 22);
        if(verify_title != null) {
            paramJceOutputStream.write(verify_title, 23);
        }
        if(recommend_info != null) {
            paramJceOutputStream.write(recommend_info, 24);
        }
        paramJceOutputStream.write(pub_ts, 25);
    }

    /**
     * Each read passes false for the required flag, so a missing tag does not fail the decode. For
     * primitives the current field value is passed as the default, so an absent tag keeps that
     * value.
     */
    public void readFrom(JceInputStream paramJceInputStream) {
        this.id = paramJceInputStream.readString(0, false);
        this.author_id = paramJceInputStream.readString(1, false);
        this.author_name = paramJceInputStream.readString(2, false);
        this.author_avatar = paramJceInputStream.readString(3, false);

        // cache_tag only supplies the element type. The result of the read is assigned to tag, and
        // the unchecked cast relies on the prototype's TagDisplay element.
        this.tag = (ArrayList) paramJceInputStream.read(cache_tag, 4, false);
        this.res = (ArrayList) paramJceInputStream.read(cache_res, 5, false);
        this.description = paramJceInputStream.readString(6, false);
        this.pub_time = paramJceInputStream.readString(7, false);

        this.like_cnt = paramJceInputStream.read(this.like_cnt, 8, false);
        this.collect_cnt = paramJceInputStream.read(this.collect_cnt, 9, false);
        this.cmt_cnt = paramJceInputStream.read(this.cmt_cnt, 10, false);
        this.is_follow = paramJceInputStream.read(this.is_follow, 11, false);
        this.is_liked = paramJceInputStream.read(this.is_liked, 12, false);
        this.is_collect = paramJceInputStream.read(this.is_collect, 13, false);

        this.top_cmt = (ArrayList) paramJceInputStream.read(cache_top_cmt, 14, false);
        this.category_list = (ArrayList) paramJceInputStream.read(cache_category_list, 15, false);
        this.status = paramJceInputStream.read(this.status, 16, false);

        this.title = paramJceInputStream.readString(17, false);
        this.type = paramJceInputStream.read(this.type, 18, false);
        this.h5_detail_url = paramJceInputStream.readString(19, false);
        this.badge_list = (ArrayList) paramJceInputStream.read(cache_badge_list, 20, false);
        this.topic_list = (ArrayList<TopicDisplay>) paramJceInputStream.read(cache_topic_list, 21, false);
        this.verify_state = paramJceInputStream.read(verify_state, 22, false);
        this.verify_title = paramJceInputStream.readString(23, false);
        this.recommend_info = (RecommendInfo) paramJceInputStream.read(cache_recommend_info, 24, false);
        this.pub_ts = paramJceInputStream.read(pub_ts, 25, false);
    }

    static {
        // Builds the one-element prototypes that readFrom needs. Changing an element's type here
        // changes what readFrom decodes for that tag.
        TagDisplay tagDisplay = new TagDisplay();
        cache_tag = new ArrayList<TagDisplay>();
        cache_tag.add(tagDisplay);

        cache_res = new ArrayList<FeedRes>();
        FeedRes feedRes = new FeedRes();
        cache_res.add(feedRes);

        cache_top_cmt = new ArrayList<>();
        CmtPreview cmtPreview = new CmtPreview();
        cache_top_cmt.add(cmtPreview);

        cache_category_list = new ArrayList<>();
        Integer ic2 = 0;
        cache_category_list.add(ic2);

        cache_status = 0;

        cache_type = 0;
        cache_badge_list = new ArrayList<>();
        Integer aInt = 0;
        cache_badge_list.add(aInt);
        cache_topic_list = new ArrayList<>();
        TopicDisplay topicDisplay = new TopicDisplay();
        cache_topic_list.add(topicDisplay);
        cache_recommend_info = new RecommendInfo();
    }

    /**
     * Parses a JSON string into a FeedDisplay. It returns null for an empty or null string, for
     * any exception while parsing, or when the final validation fails. Missing keys fall back to
     * org.json defaults: an empty string for optString and 0 for optInt and optLong. tag,
     * badge_list, topic_list and recommend_info are never filled from JSON and stay null.
     */
    public static FeedDisplay fromJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);

                FeedDisplay feedDisplay = new FeedDisplay();
                feedDisplay.id = json.optString("id");
                feedDisplay.author_id = json.optString("author_id");
                feedDisplay.author_name = json.optString("author_name");
                feedDisplay.author_avatar = json.optString("author_avatar");
                feedDisplay.description = json.optString("description");
                feedDisplay.pub_time = json.optString("pub_time");

                feedDisplay.like_cnt = json.optInt("like_cnt");
                feedDisplay.collect_cnt = json.optInt("collect_cnt");
                feedDisplay.cmt_cnt = json.optInt("cmt_cnt");
                feedDisplay.is_follow = json.optInt("is_follow");
                feedDisplay.is_liked = json.optInt("is_liked");
                feedDisplay.is_collect = json.optInt("is_collect");

                feedDisplay.status = json.optInt("status");
                feedDisplay.title = json.optString("title");
                feedDisplay.type = json.optInt("type");
                feedDisplay.h5_detail_url = json.optString("h5_detail_url");
                feedDisplay.verify_state = json.optInt("verify_state");
                feedDisplay.verify_title = json.optString("verify_title");
                feedDisplay.pub_ts = json.optLong("pub_ts");

                // res is always created, even when the key is missing, so the size check below
                // needs no null test. Each element is turned into text with getString and parsed
                // by FeedRes.fromJson. Entries it rejects, such as one with an empty url, are
                // skipped rather than failing the whole item.
                feedDisplay.res = new ArrayList<>();
                JSONArray resArray = json.optJSONArray("res");
                if (resArray != null) {
                    for (int i = 0; i < resArray.length(); ++i) {
                        FeedRes feedRes = FeedRes.fromJson(resArray.getString(i));
                        if (feedRes != null) {
                            feedDisplay.res.add(feedRes);
                        }
                    }
                }

                // Each entry must be numeric. getInt throws on anything else, and the catch below
                // then discards the whole item, not just that entry.
                JSONArray categoryArray = json.optJSONArray("category_list");
                feedDisplay.category_list = new ArrayList<>();
                if (categoryArray != null) {
                    for (int i = 0; i < categoryArray.length(); ++i) {
                        feedDisplay.category_list.add(categoryArray.getInt(i));
                    }
                }
                // Each top_cmt entry must be an object, since getJSONObject throws otherwise. A
                // comment's badge_list is set only when its array is present; otherwise it keeps
                // CmtPreview's default.
                JSONArray cmtArray = json.optJSONArray("top_cmt");
                feedDisplay.top_cmt = new ArrayList<>();
                if (cmtArray != null) {
                    for (int i = 0; i < cmtArray.length(); ++i) {
                        JSONObject cmtJson = cmtArray.getJSONObject(i);
                        CmtPreview cmt = new CmtPreview();
                        cmt.author_id = cmtJson.optString("author_id");
                        cmt.author_name = cmtJson.optString("author_name");
                        cmt.content = cmtJson.optString("content");
                        cmt.id = cmtJson.optString("id");
                        JSONArray cmtBadgeArray = cmtJson.optJSONArray("badge_list");
                        if (cmtBadgeArray != null) {
                            cmt.badge_list = new ArrayList<>();
                            for (int j = 0; j < cmtBadgeArray.length(); ++j) {
                                cmt.badge_list.add(cmtBadgeArray.getInt(j));
                            }
                        }
                        feedDisplay.top_cmt.add(cmt);
                    }
                }

                // id, author_id, author_name and pub_time must be non-empty, and at least one
                // resource must have survived. For example, input with those four keys set but a
                // res array holding one entry with an empty url yields an empty res list, so the
                // method returns null.
                if (TextUtils.isEmpty(feedDisplay.id) || TextUtils.isEmpty(feedDisplay.author_id) || TextUtils.isEmpty(feedDisplay.author_name) || TextUtils.isEmpty(feedDisplay.pub_time) || feedDisplay.res.size() <= 0) {
                    Logger.log("FeedRes", 1, "fromJson check error, json:" + jsonStr);
                    return null;
                }
                return feedDisplay;
            } catch (Throwable e) {
                Logger.log("FeedDisplay", 1, "fromJson error:" + e + " json:" + jsonStr);
            }
        }
        return null;
    }
}
