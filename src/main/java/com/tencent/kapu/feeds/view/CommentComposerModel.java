/*
 * Holds the draft state of a comment composer and notifies Observers when it changes: text, the
 * chosen sticker image and its index, the enabled flag, and the reply target with its nickname.
 * Setters notify only when a value really changes. Changing the target wipes the draft and asks
 * UserInfoManager for the target's nickname through collectUids and fillUserInfo, then notifies.
 * publishComment sends the trimmed text and image index. On success it reports the event, appends
 * the comment to the feed item and posts a CommentTarget on EventBus. setFeedItem must be called
 * before publishing.
 */
package com.tencent.kapu.feeds.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.BaseApplication;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.event.CommentTarget;
import com.tencent.kapu.feeds.AvatarFetcher;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.request.PublishCommentCommand;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.ResourceCacheManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class CommentComposerModel extends Observable implements UserInfoManager.UserInfoHolder {

    /**
     * True only when the text has a non-whitespace character, e.g. "  " gives false.
     */
    boolean hasText = false;
    boolean enabled;
    String nickname;
    String text = "";
    Bitmap image;
    int imageIndex;
    /**
     * An empty string means no reply target. Null never reaches this field, because setTargetUid
     * maps null and empty to "".
     */
    String targetUid = "";
    String extraInfo = "";

    private FeedItem feedItem;
    private String sourceId;
    private String commentTag;
    /**
     * Set by every updateImage call; the report sends "0" when true and "1" when false.
     */
    private boolean isPrivate;


    /**
     * Starts loading the first sticker before any observer can be attached; the image arrives
     * later through Glide.
     */
    public CommentComposerModel() {
        applyDefaultImage();
    }

    public CommentComposerModel setFeedItem(FeedItem item) {
        this.feedItem = item;
        return this;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    /**
     * Field initializers run before the constructor body, so this is ready when applyDefaultImage
     * runs from the constructor.
     */
    private AvatarFetcher imageFileCache = new AvatarFetcher();

    public void setImage(Bitmap image, int imageIndex) {
        updateImage(image, imageIndex, false);
    }

    /**
     * isPrivate is stored even when the image is unchanged. The image comparison is by reference,
     * so an equal but different Bitmap still notifies.
     */
    public void updateImage(Bitmap image, int imageIndex, boolean isPrivate) {
        this.isPrivate = isPrivate;
        if (this.image == image && this.imageIndex == imageIndex) {
            return;
        }
        this.image = image;
        this.imageIndex = imageIndex;
        setChanged();
        notifyObservers();
    }

    /**
     * Loads asynchronously. A failure still calls setImage with a null bitmap, so the index is
     * updated either way.
     */
    public void loadImageFile(final File file, final int index) {
        Glide.with(BaseApplication.getContext()).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                setImage(null, index);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                setImage(resource, index);
            }
        });

    }

    /**
     * When no local file exists for the index, the index is still selected, but with no image.
     */
    public void loadImageAt(int index) {
        File file = imageFileCache.getLocalFile(index);
        if (file.exists()) {
            loadImageFile(file, index);
        } else {
            setImage(null, index);
        }
    }

    /**
     * Null counts as "". Equal text returns early, so observers see only real edits.
     */
    public void setText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        String newText = text.toString();
        if (newText.equals(this.text)) {
            return;
        }

        this.text = newText;
        hasText = !TextUtils.isEmpty(newText.trim());
        setChanged();
        notifyObservers();
    }

    public CommentComposerModel setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return this;
        }

        this.enabled = enabled;
        setChanged();
        notifyObservers();
        return this;
    }

    /**
     * Null and empty both become "", so setTargetUid(null) on a model with no target does nothing.
     */
    public CommentComposerModel setTargetUid(String targetUid) {
        if (TextUtils.isEmpty(targetUid)) {
            targetUid = "";
        }

        if (!this.targetUid.equals(targetUid)) {
            // The reset must come before the assignment because reset clears targetUid. It also
            // calls setChanged, so the notifyObservers in the callback takes effect.
            reset(false);
            this.targetUid = targetUid;
            UserInfoManager.getInstance().fillUsers(this, new Runnable() {
                @Override
                public void run() {
                    notifyObservers();
                }
            });

        }
        return this;
    }

    public CommentComposerModel setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public CommentComposerModel setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public CommentComposerModel setCommentTag(String commentTag) {
        this.commentTag = commentTag;
        return this;
    }

    /**
     * Always marks the model changed. With notify false, the caller decides when observers hear
     * about it.
     */
    private void reset(boolean notify) {
        applyDefaultImage();
        extraInfo = "";
        nickname = "";
        targetUid = "";
        text = "";
        hasText = false;
        enabled = false;
        isPrivate = false;
        setChanged();
        if (notify) {
            notifyObservers();
        }
    }

    public void clear() {
        reset(true);
    }

    /**
     * Uses the typeId of the first comment sticker, or index 0 when the sticker list is empty.
     */
    private void applyDefaultImage() {
        FeedsEmojiInfo emoji = getFirstResource();
        if (emoji != null) {
            loadImageAt(emoji.typeId);
        } else {
            loadImageAt(0);
        }
    }

    public static List<FeedsEmojiInfo> getResourceList() {
        return ResourceCacheManager.getInstance().stickerCommentList;
    }

    /**
     * Returns null when the resource list is empty.
     */
    public static FeedsEmojiInfo getFirstResource() {
        if (getResourceList().size() > 0) {
            return getResourceList().get(0);
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException without a feed item. The trimmed text is sent, and a failure
     * is ignored here.
     */
    public void publishComment(String loadingText) {
        if (feedItem == null) {
            throw new IllegalArgumentException("FeedItem must not be null for publishing comment!");
        }

        PublishCommentCommand cmd = new PublishCommentCommand(feedItem.createKey(), loadingText, text.trim(), imageIndex);
        cmd.setTarget(targetUid, extraInfo).setPicUrl(commentTag).send(new FollowCallbacks.Callback<FeedItem.Comment>() {
            @Override
            public void onSuccess(final FeedItem.Comment comment) {
                // The source field falls back to "4" when sourceId is empty. Extra 4 is "0" for
                // private and extra 6 is "1" when the comment has no recipient uid.
                ReportUtils.reportCommEventWithCallback("mood", null, "commentPage", null
                        , null, !TextUtils.isEmpty(sourceId) ? sourceId : "4", "sendcomment", null, null, feedItem.mFeedId, null, null, new ReportUtils.ExtraParams()
                                .putExtra(2, feedItem.getReportedId()).putExtra(3, comment.mHeadTplId).putExtra(4, isPrivate?"0":"1").putExtra(6, TextUtils.isEmpty(comment.mToUid)?"1":"0"));

                // The comment is added to the feed item before the event is posted, so event
                // listeners already see it there.
                feedItem.addComment(comment);

                EventBus.getDefault().post(new CommentTarget(0, feedItem, comment));
            }

            @Override
            public void onFailure(long errCode, String errMsg) {
            }
        });
    }

    /**
     * Asks only for the reply target's info, and only when one is set.
     */
    @Override
    public void collectUids(Set<String> uids) {
        if (!TextUtils.isEmpty(targetUid)) {
            uids.add(targetUid);
        }
    }

    /**
     * nickname keeps its last value when the map has no entry for the target.
     */
    @Override
    public void fillUserInfo(Map<String, UserInfo> uiMap) {
        if (uiMap.containsKey(targetUid)) {
            UserInfo target = uiMap.get(targetUid);
            nickname = target.nickname;
        }
    }
}
