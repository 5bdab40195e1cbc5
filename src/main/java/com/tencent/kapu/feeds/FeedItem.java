/*
 * Models one social feed post, built either from the server's FeedItemData protobuf or from a feed
 * id, publish time and user id, together with its praises, comments and attached media. The
 * parsing constructor copies the post body according to its content type, then the praise and
 * comment lists. prepareResources later resolves mood and praise wording from ResourceCacheManager
 * and reports whether every lookup succeeded. As a UserInfoHolder, the item and its nested praises
 * and comments first hand their user ids to collectUids, and a later fillUserInfo call copies
 * nicknames, genders and avatars from the looked-up map, with a default avatar chosen by gender.
 * addZan, removeZan, addComment, removeComment and replaceComments keep each list and its total
 * counter in step for local edits.
 */
package com.tencent.kapu.feeds;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.kapu.activity.photo.ActivityTransition;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.rscdata.EmojiConfig;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.ResourceCacheManager;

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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality uses only the publish time, user id and feed id, so two snapshots of the same post
 * compare equal; fullEquals also compares the lists and counters.
 */
public class FeedItem implements Serializable, UserInfoManager.UserInfoHolder {
    private static final long serialVersionUID = -1L;

    public static final String DEFAULT_FEMALE_AVATAR =
            "http://avatar-cdn.example/head/default_female.png";
    public static final String DEFAULT_MALE_AVATAR =
            "http://avatar-cdn.example/head/default_male.png";

    public static final int GENDER_TYPE_UNKNOW = 0;
    public static final int GENDER_TYPE_MALE = 1;
    public static final int GENDER_TYPE_FEMALE = 2;
    public static final int MAX_COMMENT_COUNT = 2;

    public static final int NORMAL = 0;
    public static final int SEND_FAIL = 1;

    public String mFeedId;
    public String mUserId;
    // 动态发布时间
    public long mPublishTime;
    /**
     * Copied unchanged from FeedItemData.getStatus; nothing in this class interprets it.
     */
    public long mStatus;

    public String mNickName;
    /**
     * Starts as unknown; fillUserInfo overwrites it with the author's UserInfo.sex when the map
     * holds the author.
     */
    public int mGenderType = GENDER_TYPE_UNKNOW;
    // 心情emoji
    public int mMoodId;
    // 心情描述
    public String mMoodText;
    // 心情描述 颜色
    public int mMoodTextColor;

    // 头像
    public String mAvatarUrl;

    // 点赞列表
    public final List<PraiseItem> mPraiseList = new ArrayList<>();
    // 总点赞数
    public long mPraiseTotalCount;
    // UGC点赞数
    public long mUgcPraiseTotalCount;
    // 评论列表
    public final List<Comment> mCommentList = new ArrayList<>();
    /** 动态类型 1模板, 2文字背景, 3/4 带资源 */
    public int mContentType;
    /** mContentType 为1 时候 mFeedStyleId 为模板id */
    public int mFeedStyleId;
    /**
     * Full text body; toString shows only its first 10 characters through getContentPreview.
     */
    public String mContentText;
    /**
     * Filled only for content type 3 (every resource of the multi-resource post) and type 4 (its
     * single resource); it stays empty for templates and text backgrounds.
     */
    public final List<FeedRes> mFeedResList = new ArrayList<>();
    /**
     * Set only for content type 2.
     */
    public String mContentBg;
    // 总评论数
    public long mCommentsCount;
    // 错误提示语
    public String mErrorTipsText;

    // #话题(talktag)
    public List<Integer> mTopicList = new ArrayList<>();
    /**
     * Transient, so it is dropped on serialization and recreated lazily by getProviderPersister on
     * the next call after deserialization.
     */
    private transient CommentViewCache persister;

    /**
     * Marker annotation tagging the kind prefix strings, such as "1|" and "2|", that getKind
     * returns and toNewFormat accepts.
     */
    public @interface Kind {}

    public FeedItem() {}

    /**
     * Builds a bare item that holds only the three fields used by equals, hashCode and createKey.
     */
    public FeedItem(String feedId, long ctime, String uid) {
        mFeedId = feedId;
        mPublishTime = ctime;
        mUserId = uid;
    }

    /**
     * Prefixes the id with its kind unless it already starts with "1|" or "2|"; for example
     * ("abc", "2|") gives "2|abc", while "1|abc" is returned as is. Passing the empty kind from
     * getKind leaves the id unchanged.
     */
    public static String toNewFormat(String feedId, @Kind String feedKind) {
        if (feedId.startsWith("1|") ||
                feedId.startsWith("2|")) {
            return feedId;
        }
        return feedKind + feedId;
    }

    /**
     * Strips a leading "1|" or "2|". Because startsWith has already matched, indexOf returns 0 and
     * the substring starts at index 2, so "2|abc" becomes "abc"; ids without a known prefix come
     * back unchanged.
     */
    public static String toOldFormat(String feedId) {
        if (feedId.startsWith("1|")) {
            return feedId.substring(
                    feedId.indexOf("1|") + "1|".length());
        } else if (feedId.startsWith("2|")) {
            return feedId
                    .substring(feedId.indexOf("2|") + "2|".length());
        }
        return feedId;
    }

    /**
     * Returns "1|" or "2|" when the id starts with it, otherwise an empty string; like the two
     * methods above, it calls startsWith on feedId, so a null id throws.
     */
    @Kind
    public static String getKind(String feedId) {
        if (feedId.startsWith("1|")) {
            return "1|";
        } else if (feedId.startsWith("2|")) {
            return "2|";
        }
        return "";
    }

    // 保证一个赞在最前面, 并且只有最后一个点赞，另外也不会重复赞
    public PraiseItem addZan(String uid, String avatar, int zanId) {
        PraiseItem remove = removeZan(uid);
        PraiseItem item = new PraiseItem(uid, avatar, zanId);
        mPraiseList.add(0, item);
        // 总数也是加1
        ++mPraiseTotalCount;
        return remove;
    }

    /**
     * Removes only the first praise whose user id equals uid and decrements the total only when
     * one was found; uid must not be null, because equals is called on it.
     */
    public PraiseItem removeZan(String uid) {
        PraiseItem remove = null;
        Iterator<PraiseItem> zanItemIterator = mPraiseList.iterator();
        while (zanItemIterator.hasNext()) {
            PraiseItem praiseItem = zanItemIterator.next();
            if (uid.equals(praiseItem.mUserId)) {
                remove = praiseItem;
                zanItemIterator.remove();
                break;
            }
        }
        if (remove != null) {
            --mPraiseTotalCount;
        }
        return remove;
    }

    /**
     * Rejects null and any comment equal to one already listed. Comment.equals compares ids, so a
     * second copy with the same non-empty id is neither added nor counted.
     */
    public boolean addComment(Comment comment) {
        if (null != comment && !mCommentList.contains(comment)) {
            mCommentList.add(comment);
            ++mCommentsCount;
            return true;
        }
        return false;
    }

    /**
     * Matches with Comment.equals, so a different instance with the same id removes the listed
     * one; the counter drops only when something was removed.
     */
    public boolean removeComment(Comment comment) {
        boolean ret = mCommentList.remove(comment);
        if (ret) {
            --mCommentsCount;
        }
        return ret;
    }

    @Override
    public String toString() {
        // Builds a log summary that gives list sizes instead of list contents, and shows the
        // template id for type 1 or the resource count for every other type.
        final StringBuffer sb = new StringBuffer("FeedItem{");
        sb.append("mFeedId='").append(mFeedId).append('\'');
        sb.append(", mUserId='").append(mUserId).append('\'');
        sb.append(", mNickName='").append(mNickName).append('\'');
        sb.append(", mPublishTime=").append(mPublishTime);
        sb.append(", mAvatarUrl='").append(mAvatarUrl).append('\'');
        sb.append(", mGenderType=").append(mGenderType);
        sb.append(", mMoodId=").append(mMoodId);
        sb.append(", mMoodText='").append(mMoodText).append('\'');
        sb.append(", mContentType='").append(mContentType).append('\'');
        if (mContentType == 1) {
            sb.append(", mFeedStyleId=").append(mFeedStyleId);
        } else {
            sb.append(", mFeedResList=")
                    .append(mFeedResList == null ? 0 : mFeedResList.size());
        }
        sb.append(", mContentText='").append(getContentPreview());
        sb.append(", mStatus=").append(mStatus);
        sb.append(", mPraiseTotalCount=").append(mPraiseTotalCount).append('\'');
        sb.append(", mPraiseList=")
                .append(mPraiseList == null ? 0 : mPraiseList.size()).append('\'');
        sb.append(", mCommentsCount=").append(mCommentsCount).append('\'');
        sb.append(", mCommentList=")
                .append(mCommentList == null ? 0 : mCommentList.size()).append('}');
        return sb.toString();
    }

    private String getContentPreview() {
        if (null == mContentText) {
            return "";
        }

        // Example: a 25-character text yields its first 10 characters, and shorter text is
        // returned whole.
        return mContentText.length() > 10 ? mContentText.substring(0, 10) : mContentText;
    }

    /**
     * Copies the identity fields from the feed key, then the post, praise and comment data.
     * Everything after the status sits in one try block that discards any Throwable, so an
     * exception part way through leaves the item with only the fields set before it.
     */
    public FeedItem(FeedItemData feedItemData) {
        FeedPublishResult key =
                feedItemData.getFeedKey();
        // Without a key, the id, time and user fields stay null or zero.
        if (key != null) {
            mFeedId =
                    key.getFeedId();
            mPublishTime = key.getCtime();
            mUserId =
                    key.getUid();
        }

        mStatus = feedItemData.getStatus();

        try {
            // 获取FeedPost
            FeedPost feedPost =
                    feedItemData.getPost();

            if (feedPost != null) {
                // The content type selects which sub-post is read: 1 template, 2 text on a
                // background, 3 multiple resources, 4 a single resource. Any other value skips all
                // four, and only the mood lookup and topic copy below run.
                mContentType = feedPost.getContentType();
                if (mContentType == 1) {
                    // 模板
                    FeedTemplatePost tplPost =
                            feedPost.getTemplatePost();

                    mContentText = tplPost.getText();
                    mFeedStyleId = tplPost.getStyleId();
                    mAvatarUrl = tplPost.getAvatarUrl();
                    mMoodId = tplPost.getMoodId();
                } else if (mContentType == 2) {
                    // 文字背景
                    FeedBackgroundPost bgPost =
                            feedPost.getBackgroundPost();
                    mContentBg = bgPost.getBackground();
                    mContentText = bgPost.getText();
                    mAvatarUrl = bgPost.getAvatarUrl();
                    mMoodId = bgPost.getMoodId();
                } else if (mContentType == 3) {
                    FeedContent feedContent =
                            feedPost.getMultiResPost();
                    mContentText = feedContent.getText();
                    mAvatarUrl = feedContent.getAvatarUrl();
                    mMoodId = feedContent.getMoodId();
                    for (int i = 0; i < feedContent.getResCount(); ++i) {
                        mFeedResList.add(new FeedRes(feedContent.getRes(i)));
                    }
                } else if (mContentType == 4) {
                    FeedContent2 feedContent2 =
                            feedPost.getSingleResPost();
                    mContentText = feedContent2.getText();
                    mAvatarUrl = feedContent2.getAvatarUrl();
                    mMoodId = feedContent2.getMoodId();
                    mFeedResList.add(new FeedRes(feedContent2.getRes()));
                }

                // Mood wording and its colour field come from the locally cached sticker config.
                // If the config is not loaded yet they stay unset, and prepareResources tries the
                // wording again later.
                FeedsEmojiInfo config =
                        ResourceCacheManager.getInstance().getStickerInfo(mMoodId);
                if (config != null) {
                    mMoodText = config.wording;
                    mMoodTextColor = config.sortOrder;
                }

                mTopicList.addAll(feedPost.getTopicList());
            }

            // 解析点赞信息
            PraiseInfo praiseInfo =
                    feedItemData.getPraiseInfo();
            if (null != praiseInfo) {
                // Totals are taken from the server and kept apart from the list; the list length
                // is not used as the count.
                mPraiseTotalCount = praiseInfo.getTotalCount();
                mUgcPraiseTotalCount = praiseInfo.getUgcTotalCount();

                List<PraiseData> datas =
                        praiseInfo.getPraiseList();
                if (datas != null) {
                    for (int i = 0; i < datas.size(); ++i) {
                        PraiseData item = datas.get(i);
                        mPraiseList.add(new PraiseItem(item));
                    }
                }
            }

            // 获取评论数据
            CommentList cmListInfo =
                    feedItemData.getCommentList();
            if (null != cmListInfo) {
                // Holds the server's total, independent of how many comments the loop below
                // copies.
                mCommentsCount = cmListInfo.getTotalCount();
                for (int i = 0; i < cmListInfo.getCommentCount(); ++i) {
                    mCommentList.add(new Comment(cmListInfo.getComment(i)));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Takes a snapshot of the three identity fields; later changes to this item's fields do not
     * alter the returned key.
     */
    public Key createKey() {
        return new Key(mFeedId, mPublishTime, mUserId);
    }

    /**
     * An empty result means the sticker config is not cached, which prepareResources treats as not
     * ready.
     */
    private static String getMoodText(int moodId) {
        FeedsEmojiInfo config =
                ResourceCacheManager.getInstance().getStickerInfo(moodId);
        if (config != null) {
            return config.wording;
        }
        return "";
    }

    /**
     * A template counts as present when the cache returns a non-null entry for the id.
     */
    private static boolean hasResource(int resId) {
        return ResourceCacheManager.getInstance().getFeedsTemplate(resId) != null;
    }

    /**
     * Returns true only when every needed lookup succeeds: the template for a positive style id,
     * the mood wording for a positive mood id, and the wording of each praise. Because the loop
     * uses &= rather than stopping at the first miss, every praise is still refreshed; ids of zero
     * or below need nothing. Example: style 5 cached but mood 3 missing gives false.
     */
    public boolean prepareResources() {
        boolean isReady = true;
        if (mFeedStyleId > 0) {
            isReady &= hasResource(mFeedStyleId);
        }

        if (mMoodId > 0) {
            // The wording is read again here because it can have been missing when the constructor
            // ran.
            mMoodText = getMoodText(mMoodId);
        }
        if (mMoodId > 0) {
            isReady &= !TextUtils.isEmpty(mMoodText);
        }

        for (PraiseItem item : mPraiseList) {
            isReady &= item.prepareResources();
        }

        return isReady;
    }

    @Override
    public void collectUids(Set<String> uidSet) {
        uidSet.add(mUserId);

        for (int i = 0; i < mPraiseList.size(); i++) {
            PraiseItem item = mPraiseList.get(i);
            item.collectUids(uidSet);
        }

        for (int i = 0; i < mCommentList.size(); i++) {
            Comment item = mCommentList.get(i);
            item.collectUids(uidSet);
        }
    }

    @Override
    public void fillUserInfo(Map<String, UserInfo> userInfoMap) {
        if (userInfoMap.containsKey(mUserId)) {
            mNickName = userInfoMap.get(mUserId).nickname;
            mGenderType = userInfoMap.get(mUserId).sex;
        }

        for (int i = 0; i < mPraiseList.size(); i++) {
            PraiseItem item = mPraiseList.get(i);
            item.fillUserInfo(userInfoMap);
        }

        for (int i = 0; i < mCommentList.size(); i++) {
            Comment item = mCommentList.get(i);
            item.fillUserInfo(userInfoMap);
        }

        // Only an empty avatar is replaced: male gets the male default, and both female and
        // unknown get the female default. This runs after the gender is copied from the map, so
        // that value decides the choice.
        if (TextUtils.isEmpty(mAvatarUrl)) {
            if (mGenderType == GENDER_TYPE_MALE) {
                mAvatarUrl = DEFAULT_MALE_AVATAR;
            } else {
                mAvatarUrl = DEFAULT_FEMALE_AVATAR;
            }
        }
    }

    /**
     * Protobuf form of the identity key built by createKey.
     */
    public FeedPublishResult createFeedKey() {
        return createKey().toProto();
    }

    @Override
    public int hashCode() {
        // Mixes the publish time, user id and feed id, the same three fields that equals compares.
        int result = (int) mPublishTime;
        result = 31 * result + (mUserId != null ? mUserId.hashCode() : 0);
        result = 31 * result + (mFeedId != null ? mFeedId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        FeedItem item = (FeedItem) o;
        // Requires equal publish times and a non-empty, equal user id. Feed ids match when both
        // are the same reference, including both null, or when this id is non-empty and equal to
        // the other; two items with empty user ids are therefore unequal unless they are the same
        // object.
        return mPublishTime == item.mPublishTime &&
                !(TextUtils.isEmpty(mUserId) || !mUserId.equals(item.mUserId)) &&
                (mFeedId == item.mFeedId ||
                        !(TextUtils.isEmpty(mFeedId) || !mFeedId.equals(item.mFeedId)));
    }

    /**
     * Adds to identity equality the resource list, the comment counter and list, the praise
     * counter and the praise list; a null argument fails the first equals check and returns false.
     */
    public boolean fullEquals(FeedItem item) {
        if (!equals(item)) {
            return false;
        }

        if (mFeedResList != null && !mFeedResList.equals(item.mFeedResList)) {
            return false;
        }

        if (mCommentsCount != item.mCommentsCount) {
            return false;
        }

        if (mCommentList != null && !mCommentList.equals(item.mCommentList)) {
            return false;
        }

        if (mPraiseTotalCount != item.mPraiseTotalCount) {
            return false;
        }

        return mPraiseList.equals(item.mPraiseList);
    }

    /**
     * Replaces the comment list and its total together. A null list leaves both untouched, while
     * an empty list clears the comments and still sets the count.
     */
    public void replaceComments(List<Comment> comments, long commentCnt) {
        if (comments == null) {
            return;
        }

        mCommentList.clear();
        mCommentList.addAll(comments);
        mCommentsCount = commentCnt;
    }

    /**
     * Immutable triple that identifies a post and converts to the FeedPublishResult proto or to
     * JSON.
     */
    public static class Key {

        public final String feedId;
        public final long ctime;
        public final String uid;

        public Key(String feedId, long ctime, String uid) {
            this.feedId = feedId;
            this.ctime = ctime;
            this.uid = uid;
        }

        public FeedPublishResult toProto() {
            return (FeedPublishResult) FeedPublishResult.newBuilder().setFeedId(feedId).setCtime(ctime)
                    .setUid(uid).build();
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("{");
            sb.append("feedId=").append(feedId);
            sb.append(", ctime=").append(ctime);
            sb.append(", uid=").append(uid).append('}');
            return sb.toString();
        }

        /**
         * Produces an object shaped like {"feed_key": {"feed_id", "ctime", "uid"}} from the three
         * fields.
         */
        public JSONObject toJson(Object params) throws JSONException {
            JSONObject result = new JSONObject();

            JSONObject feedItemKey = new JSONObject();
            feedItemKey.put("feed_id", feedId);
            feedItemKey.put("ctime", ctime);
            feedItemKey.put("uid", uid);
            result.put("feed_key", feedItemKey);

            return result;
        }
    }

    /**
     * Feed中资源
     */
    public static class FeedRes implements Serializable {
        private static final long serialVersionUID = -1L;

        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_VIDEO = 2;

        /**
         * TYPE_IMAGE or TYPE_VIDEO when built from local media or from the create-flow model;
         * copied unchanged when built from the proto.
         */
        public int type;
        /** 资源或者视频的地址 */
        public String url;
        /** 缩略图 */
        public String thumb;
        /** 封面 */
        public String cover;
        /** 如果是视频，则会生成时长 */
        public int duration;
        /**
         * Display size; the local-media constructor swaps width and height for media rotated by 90
         * or 270 degrees.
         */
        public int width;
        public int height;

        /**
         * Tagged user ids, filled only by the proto constructor.
         */
        public List<String> atUids = new ArrayList<>();

        /**
         * Used by FeedItem's parsing constructor; copies every field and every tagged uid from the
         * proto item.
         */
        private FeedRes(FeedContentItem proto) {
            type = proto.getType();
            url = proto.getUrl();
            thumb = proto.getThumb();
            cover = proto.getCover();
            duration = proto.getDuration();
            width = proto.getWidth();
            height = proto.getHeight();
            if (proto.getAtUidCount() > 0) {
                for (int i = 0; i < proto.getAtUidCount(); ++i) {
                    atUids.add(proto.getAtUid(i));
                }
            }
        }

        /**
         * Builds a resource for a media file picked on the device, turning the local paths into
         * file URIs.
         */
        public FeedRes(LocalMediaInfo localMediaInfo) {
            int fileType =
                    ActivityTransition.getMediaType(localMediaInfo);
            // A media type of 1 from ActivityTransition is treated as video, and every other value
            // becomes an image.
            if (fileType == 1) {
                // 视频
                type = TYPE_VIDEO;
                // Divides by 1000 and rounds any remainder up: 2500 gives 2 plus 1, so 3, while
                // 3000 gives exactly 3.
                long mill = localMediaInfo.mDuration / 1000;
                mill += (localMediaInfo.mDuration % 1000 > 0 ? 1 : 0);

                duration = (int) mill;
                // A cover is set only when a cover path exists, so images never get one here.
                if (!TextUtils.isEmpty(localMediaInfo.videoCoverPath)) {
                    cover = Uri.fromFile(new File(localMediaInfo.videoCoverPath)).toString();
                }
            } else {
                // 图片
                type = TYPE_IMAGE;
            }
            width = localMediaInfo.mediaWidth;
            height = localMediaInfo.mediaHeight;
            url = Uri.fromFile(new File(localMediaInfo.path)).toString();

            // 旋转90或270度时，宽度和高度颠倒
            if (localMediaInfo.orientation == 90 ||
                    localMediaInfo.orientation == 270) {
                // Example: mediaWidth 1920 and mediaHeight 1080 at orientation 90 give width 1080
                // and height 1920; orientations 0 and 180 keep the original values.
                width = localMediaInfo.mediaHeight;
                height = localMediaInfo.mediaWidth;
            }
        }

        /**
         * Converts the create-flow resource model. Its numbering differs: its type 1 becomes
         * TYPE_VIDEO, which is 2, and any other type becomes TYPE_IMAGE.
         */
        public FeedRes(
                com.tencent.kapu.ssomodel.create.FeedRes feedRes) {
            type = feedRes.type == 1 ? TYPE_VIDEO : TYPE_IMAGE;
            thumb = feedRes.thumbnail;
            duration = feedRes.duration;
            width = feedRes.width;
            height = feedRes.height;
            // 兼容cover为URL和filePath的情况
            cover = feedRes.cover;
            // A cover URL already present is kept; the local cover file is used only when no cover
            // URL exists.
            if (TextUtils.isEmpty(cover) && !TextUtils.isEmpty(feedRes.coverFilePath)) {
                cover = Uri.fromFile(new File(feedRes.coverFilePath)).toString();
            }
            url = feedRes.url;
            // Same rule for the main resource: a url already present is kept, otherwise the local
            // file path becomes a file URI.
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(feedRes.resFilePath)) {
                url = Uri.fromFile(new File(feedRes.resFilePath)).toString();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o.getClass() != this.getClass()) {
                return false;
            }
            FeedRes feedRes = (FeedRes) o;
            // Compares type, url, thumb and cover, and ignores duration, size and tagged uids.
            // Each string matches when both are the same reference or this one is non-empty and
            // equal, so two non-identical empty strings do not match.
            return type == feedRes.type &&
                    (url == feedRes.url ||
                            !(TextUtils.isEmpty(url) || !url.equals(feedRes.url))) &&
                    (thumb == feedRes.thumb ||
                            !(TextUtils.isEmpty(thumb) || !thumb.equals(feedRes.thumb))) &&
                    (cover == feedRes.cover ||
                            !(TextUtils.isEmpty(cover) || !cover.equals(feedRes.cover)));

        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("FeedRes{");
            sb.append("type='").append(type).append('\'');
            sb.append(", url='").append(url).append('\'');
            sb.append(", thumb='").append(thumb).append('\'');
            sb.append(", cover=").append(cover).append('\'');
            sb.append(", duration='").append(duration).append('\'');
            sb.append(", size=").append(width).append("*").append(height).append('}');
            return sb.toString();
        }
    }

    /**
     * 评论数据
     */
    public static class Comment implements Serializable, UserInfoManager.UserInfoHolder {
        private static final long serialVersionUID = -1L;
        /**
         * Server id. equals and hashCode use only this field, and isValid requires it to be
         * non-empty.
         */
        public String mId;

        public String mFromUid;
        /**
         * Nicknames start empty, and fillUserInfo sets them or resets them to empty.
         */
        public String mFromNick = "";
        public String mToUid;
        public String mToNick = "";
        public long mTime;
        public String mContent;

        public String mHeadUrl;
        public int mHeadTplId;

        public Comment() {

        }

        /**
         * When the proto has no content, the text, head url and template id stay unset.
         */
        public Comment(CommentData proto) {
            mId = proto.getId();
            mFromUid = proto.getFromUid();
            mToUid = proto.getToUid();
            mTime = proto.getTime();

            CommentContent content =
                    proto.getContent();
            if (content != null) {
                mContent = content.getText();
                mHeadTplId = content.getHeadTplId();
                mHeadUrl = content.getHeadUrl();
            }
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(mId);
        }

        @Override
        public void collectUids(Set<String> uidSet) {
            if (!TextUtils.isEmpty(mFromUid)) {
                uidSet.add(mFromUid);
            }
            if (!TextUtils.isEmpty(mToUid)) {
                uidSet.add(mToUid);
            }
        }

        @Override
        public void fillUserInfo(Map<String, UserInfo> userInfoMap) {
            // Gender defaults to male, so a sender missing from the map gets the male default
            // avatar when mHeadUrl is empty. A sender found in the map gets the male default only
            // when its sex equals GENDER_TYPE_MALE.
            int genderType = GENDER_TYPE_MALE;
            if (!TextUtils.isEmpty(mFromUid) && userInfoMap.containsKey(mFromUid)) {
                mFromNick = userInfoMap.get(mFromUid).nickname;
                genderType = userInfoMap.get(mFromUid).sex;
            } else {
                // An unknown sender's nickname is cleared rather than kept, unlike FeedItem, which
                // leaves its own nickname as it is.
                mFromNick = "";
            }

            if (!TextUtils.isEmpty(mToUid) && userInfoMap.containsKey(mToUid)) {
                mToNick = userInfoMap.get(mToUid).nickname;
            } else {
                mToNick = "";
            }

            if (TextUtils.isEmpty(mHeadUrl)) {
                if (genderType == GENDER_TYPE_MALE) {
                    mHeadUrl = DEFAULT_MALE_AVATAR;
                } else {
                    mHeadUrl = DEFAULT_FEMALE_AVATAR;
                }
            }
        }

        @Override
        public int hashCode() {
            // Matches equals for non-empty ids: two comments with equal ids have equal hashes.
            return mId == null ? 0 : mId.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o.getClass() != this.getClass()) {
                return false;
            }
            Comment comment = (Comment) o;
            // Same rule as FeedItem uses for feed ids: identical references, including both null,
            // or a non-empty id equal to the other one.
            return mId == comment.mId ||
                    !(TextUtils.isEmpty(mId) || !mId.equals(comment.mId));
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("Comment{");
            sb.append("mId='").append(mId).append('\'');
            sb.append(", mFromUid='").append(mFromUid).append(":").append(mFromNick).append('\'');
            // The receiver appears only when a target uid is set.
            if (!TextUtils.isEmpty(mToUid)) {
                sb.append(", mToUid='").append(mToUid).append(":").append(mToNick).append('\'');
            }
            sb.append(", mTime=").append(mTime).append('\'');
            sb.append(", mContent='").append(mContent).append('\'');
            sb.append(", mHeadUrl=").append(mHeadUrl).append('\'');
            sb.append(", mHeadTplId=").append(mHeadTplId).append('}');
            return sb.toString();
        }
    }

    /**
     * 点赞头像数据
     */
    public static class PraiseItem implements Serializable, UserInfoManager.UserInfoHolder {

        private static final long serialVersionUID = -1L;
        public String mUserId;
        /**
         * 使用头像
         */
        public String mAvatarUrl;
        /**
         * Praise type id; it selects the face config whose name becomes mPraiseText.
         */
        public int mPraiseType;
        public String mPraiseText;
        public long mTime;
        public int mResId;

        /**
         * Local praise stamped with the current time in seconds; the text is looked up at once and
         * is empty if the face config is not cached.
         */
        public PraiseItem(String userId, String avatarUrl, int zanType) {
            mUserId = userId;
            mAvatarUrl = avatarUrl;
            mTime = System.currentTimeMillis() / 1000;
            mPraiseType = zanType;

            mPraiseText = getPraiseText(mPraiseType);
        }

        /**
         * Built from server data without an avatar; fillUserInfo supplies it later.
         */
        private PraiseItem(PraiseData proto) {
            mTime = proto.getTime();
            mUserId = proto.getUid();
            mPraiseType = proto.getPraiseType();

            mPraiseText = getPraiseText(mPraiseType);
        }

        /**
         * An empty result means the face config is not available.
         */
        private static String getPraiseText(int praiseType) {
            EmojiConfig config =
                    ResourceCacheManager.getInstance().getFaceInfo(praiseType);
            if (config != null) {
                return config.name;
            }
            return "";
        }

        /**
         * Refreshes the text for a positive type and reports ready when the type needs no text or
         * the text was found; for example, type 0 returns true without any lookup.
         */
        public boolean prepareResources() {
            if (mPraiseType > 0) {
                mPraiseText = getPraiseText(mPraiseType);
            }
            return mPraiseType <= 0 || !TextUtils.isEmpty(mPraiseText);
        }

        @Override
        public void collectUids(Set<String> uidSet) {
            // Adds the id even when null or empty, unlike Comment.
            uidSet.add(mUserId);
        }

        @Override
        public void fillUserInfo(Map<String, UserInfo> userInfoMap) {
            if (userInfoMap.containsKey(mUserId)) {
                // The avatar comes from the user's figureurl and replaces any earlier value,
                // including one passed to the local constructor.
                mAvatarUrl = userInfoMap.get(mUserId).figureurl;
            }
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("PraiseItem{");
            sb.append("mUserId='").append(mUserId).append('\'');
            sb.append(", mAvatarUrl='").append(mAvatarUrl).append('\'');
            sb.append(", mPraiseType=").append(mPraiseType);
            sb.append(", mPraiseText='").append(mPraiseText).append('\'');
            sb.append(", mTime=").append(mTime).append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o.getClass() != this.getClass()) {
                return false;
            }
            PraiseItem praise = (PraiseItem) o;
            // Equal when the time, the type and a non-empty user id all match, so two praises by
            // one user at different seconds are unequal, while removeZan matches by user id alone.
            return mTime == praise.mTime && mPraiseType == praise.mPraiseType &&
                    !(TextUtils.isEmpty(mUserId) || !mUserId.equals(praise.mUserId));
        }
    }

    /**
     * Maps the post to a numeric id: the template id for type 1, 9999 for type 2, 10000 for type
     * 4, 10000 plus the resource count for type 3, and 0 otherwise. Example: a type 3 post with
     * three resources gives 10003.
     */
    public int getReportedId() {
        switch (mContentType) {
            case 4:
                return 10000;
            case 3:
                return 10000 + mFeedResList.size();
            case 1:
                return mFeedStyleId;
            case 2:
                return 9999;
            default:
                break;
        }
        return 0;
    }

    /**
     * Creates the cache bound to this item on first use; synchronized so that concurrent first
     * calls share one instance.
     */
    public synchronized CommentViewCache getProviderPersister() {
        if (persister == null) {
            persister = new CommentViewCache(this);
        }
        return persister;
    }
}
