/*
 * Holds one locally created work (title, description, feeds and tags) keyed by its request id,
 * plus an in-memory upload state. The feed and tag lists are @Ignore objects mirrored into the
 * plain string fields jsonFeeds and jsonTags. prepareForSavingDb serializes the lists into those
 * strings and prepareWhenLoadedFromDb rebuilds the lists from them, so the lists must be filled
 * before the first call and read only after the second. toJson and fromJson reuse the same
 * per-item converters for a standalone JSON form, and toFeedPreview hands the feed list to a
 * FeedPreview.
 */
package com.tencent.kapu.data.db;

import android.text.TextUtils;

import com.tencent.common.db.entity.BaseEntity;
import com.tencent.common.db.entity.Ignore;
import com.tencent.common.db.entity.PrimaryKey;
import com.tencent.common.log.Logger;
import com.tencent.kapu.ssomodel.create.FeedPreview;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.create.TagDisplay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalWorksInfo extends BaseEntity {
    private static final String TAG = LocalWorksInfo.class.getSimpleName();
    /**
     * JSON array text mirroring mFeeds; an empty string means no feeds, so loading it gives an
     * empty list.
     */
    public String jsonFeeds = "";
    public String jsonTags = "";
    @PrimaryKey
    public int mLocalRequestId;
    public String description = "";
    public String title = "";
    public ArrayList<Integer> mTopicList = new ArrayList<>();
    /**
     * DEFAULT: VALUE IS true
     */
    public boolean isNeedCompressVideo = true;
    @Ignore
    public ArrayList<TagDisplay> mTags = new ArrayList<>();
    @Ignore
    public ArrayList<FeedRes> mFeeds = new ArrayList<>();
    @Ignore
    public boolean mIsCompressingVideo;
    @Ignore
    public long mCompressVideoStartTime;

    /**
     * fromJson never sets this, so an instance built from JSON keeps STATE_UPLOADING until it is
     * changed.
     */
    @Ignore
    public int mState = STATE_UPLOADING;

    public static final int STATE_UPLOADING = 1;

    public static final int STATE_COMPLETED = 2;

    public static final int STATE_FAILED = 3;

    @Override
    public String toString() {
        return "mLocalRequestId:" + mLocalRequestId;
    }

    /**
     * Call this before storing: it replaces both string fields, so a list change made afterwards
     * is not reflected in them.
     */
    public void prepareForSavingDb() {
        jsonFeeds = getFeedsJson();
        jsonTags = getTagsJson();
    }

    /**
     * Both lists are cleared before rebuilding, so any items held in memory are replaced, not
     * merged.
     */
    public void prepareWhenLoadedFromDb() {
        feedsFromJson();
        tagsFromJson();
    }

    /**
     * Returns null if building fails. Feeds and tags are stored as JSON text strings, not as
     * nested arrays, and are left out when empty; for example, no tags means no tags key.
     * mTopicList and isNeedCompressVideo are not written.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("localRequestId", mLocalRequestId);
            json.put("description", description);
            json.put("title", title);

            String jsonFeedsTemp = getFeedsJson();
            if (!TextUtils.isEmpty(jsonFeedsTemp)) {
                json.put("feeds", jsonFeedsTemp);
            }

            String jsonTagsTemp = getTagsJson();
            if (!TextUtils.isEmpty(jsonTagsTemp)) {
                json.put("tags", jsonTagsTemp);
            }

            return json.toString();
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "feedResToJson:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Reverses toJson: missing keys become 0 or empty strings, and the feeds and tags strings are
     * parsed by prepareWhenLoadedFromDb. If the text cannot be parsed, the error is logged and
     * every field keeps its previous value.
     */
    public void fromJson(String txt) {
        try {
            JSONObject json = new JSONObject(txt);
            mLocalRequestId = json.optInt("localRequestId");
            description = json.optString("description");
            title = json.optString("title");
            jsonFeeds = json.optString("feeds");
            jsonTags = json.optString("tags");
            prepareWhenLoadedFromDb();
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "feedResToJson:" + e.getMessage());
            }
        }
    }

    protected JSONObject feedResToJson(FeedRes res) {
        if (res == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("type", res.type);
            json.put("url", res.url);
            json.put("cover", res.cover);
            json.put("resFilePath", res.resFilePath);
            json.put("coverFilePath", res.coverFilePath);

            return json;
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "feedResToJson:" + e.getMessage());
            }
            return null;
        }
    }

    protected FeedRes jsonToFeedRes(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            FeedRes res = new FeedRes();
            // Missing keys fall back to type 1 and empty strings, so a bare {} still gives a
            // FeedRes.
            res.type = json.optInt("type", 1);
            res.url = json.optString("url", "");
            res.cover = json.optString("cover", "");
            res.resFilePath = json.optString("resFilePath", "");
            res.coverFilePath = json.optString("coverFilePath", "");

            return res;
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "jsonToFeedRes:" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Null entries and items whose conversion fails are skipped; for example, [res, null] gives a
     * one-element array. An empty or null list, or any exception, gives an empty string.
     */
    protected String getFeedsJson() {
        if (mFeeds != null && mFeeds.size() > 0) {
            try {
                JSONArray items = new JSONArray();

                for (FeedRes res : mFeeds) {
                    JSONObject json = feedResToJson(res);
                    if (json != null) {
                        items.put(json);
                    }
                }

                return items.toString();
            } catch (Exception e) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, 2, "getFeedsJson:" + e.getMessage());
                }
            }
        }

        return "";
    }

    /**
     * The list is cleared first, so an empty or unparsable jsonFeeds leaves mFeeds empty. If
     * element n is not an object, parsing stops there and items 0 to n-1 are kept.
     */
    protected void feedsFromJson() {
        mFeeds.clear();
        if (TextUtils.isEmpty(jsonFeeds)) {
            return;
        }

        try {
            JSONArray items = new JSONArray(jsonFeeds);
            for (int n = 0; n < items.length(); n++) {
                FeedRes res = jsonToFeedRes(items.getJSONObject(n));
                if (res != null) {
                    mFeeds.add(res);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "feedsFromJson:" + e.getMessage());
            }
        }
    }

    protected JSONObject tagToJson(TagDisplay tag) {
        if (tag == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", tag.id);
            json.put("feed_cnt", tag.feed_cnt);
            json.put("name", tag.name);
            json.put("from", tag.from);
            json.put("type", tag.type);

            return json;
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "tagToJson:" + e.getMessage());
            }
            return null;
        }
    }

    protected TagDisplay jsonToTag(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            TagDisplay tag = new TagDisplay();
            tag.id = json.optString("id", "");
            // Missing keys give feed_cnt 0 and type 3, and empty strings for the text fields.
            tag.feed_cnt = json.optInt("feed_cnt", 0);
            tag.name = json.optString("name", "");
            tag.from = json.optString("from", "");
            tag.type = json.optInt("type", 3);

            return tag;
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "jsonToTag:" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Follows the same rules as getFeedsJson: nulls are skipped, and an empty string is returned
     * for no tags or on error.
     */
    protected String getTagsJson() {
        if (mTags != null && mTags.size() > 0) {
            try {
                JSONArray items = new JSONArray();

                for (TagDisplay res : mTags) {
                    JSONObject json = tagToJson(res);
                    if (json != null) {
                        items.put(json);
                    }
                }

                return items.toString();
            } catch (Exception e) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, 2, "getTagsJson:" + e.getMessage());
                }
            }
        }

        return "";
    }

    /**
     * Mirrors feedsFromJson: the list is cleared first, and items parsed before a failing element
     * are kept.
     */
    protected void tagsFromJson() {
        mTags.clear();
        if (TextUtils.isEmpty(jsonTags)) {
            return;
        }

        try {
            JSONArray items = new JSONArray(jsonTags);
            for (int n = 0; n < items.length(); n++) {
                TagDisplay tag = jsonToTag(items.getJSONObject(n));
                if (tag != null) {
                    mTags.add(tag);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "tagsFromJson:" + e.getMessage());
            }
        }
    }

    public FeedPreview toFeedPreview() {
        FeedPreview preview = new FeedPreview();
        // The preview gets the mFeeds list object itself, so later changes to mFeeds also show in
        // the preview.
        preview.res = mFeeds;
        preview.mLocalRequestId = mLocalRequestId;
        preview.mLocalState = mState;
        return preview;
    }

}
