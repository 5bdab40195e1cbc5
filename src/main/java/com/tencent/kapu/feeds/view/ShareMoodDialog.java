/*
 * Share sheet for a feed item. setData builds the share link, title, summary and thumbnail, plus a
 * follow manager for the author. onCreate wires the action rows; for the viewer's own post it
 * shows delete only, otherwise it fetches the follow state. Clicks hand off to the subclass's
 * onDelete or onComplain or toggle follow, then dismiss. QQ, Qzone and WeChat handlers share the
 * same link, and each action reports a click event under PAGE_ID. setData must run before the
 * dialog is created, because onCreate reads mFeedItem and mFollowOperator.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.kapu.R;
import com.tencent.kapu.dialog.ShareDialog;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.follow.BaseFollowManager;
import com.tencent.kapu.follow.FollowController;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.share.ShareException;
import com.tencent.share.qq.QQShareFactory;
import com.tencent.share.qq.QzoneShareFactory;
import com.tencent.share.wechat.WeChatShareBuilder;
import com.tencent.share.wechat.WeChatShareFactory;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 分享弹窗
 *
 * @see ShareDialog
 */
public abstract class ShareMoodDialog extends ShareDialog {

    /**
     * Page id sent with every report from this dialog.
     */
    private static final String PAGE_ID = "moodsharetPage";

    //share params
    private final String SHARE_URL_PREF = "https://share.example/static/jump/index.html?data=";
    /**
     * Thumbnail used when the feed's first resource has type 2; SHARE_OTHER_ICON_URL is used
     * otherwise.
     */
    private final String SHARE_VIDEO_ICON_URL=AccountManager.getInstance().normalize("http://share.example/res/video_icon.png");
    private final String SHARE_OTHER_ICON_URL=AccountManager.getInstance().normalize("https://share.example/res/share_icon.png");
    /**
     * mShareUrl, title, image and summary are all filled in by setData.
     */
    private String mShareUrl;
    private String mShareTitle;
    private String mShareImgUrl;
    private String mShareSummary;
    private FeedItem mFeedItem;

    /**
     * Created in setData; its onFollowStateChanged switches between the follow and unfollow rows.
     */
    private FollowController mFollowOperator;

    private View mLayoutComplain;
    private View mLayoutDelete;
    private View mLayoutFollow;
    private View mLayoutUnfollow;

    public ShareMoodDialog(Context context) {
        super(context);
    }

    protected abstract void onDelete(FeedItem item);

    protected abstract void onComplain(FeedItem item);

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_share_mood;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every action row sends its clicks to onClick.
        mLayoutComplain = findViewById(R.id.share_complain);
        mLayoutComplain.setOnClickListener(this);
        mLayoutDelete = findViewById(R.id.share_delete);
        mLayoutDelete.setOnClickListener(this);
        mLayoutFollow = findViewById(R.id.share_follow);
        mLayoutFollow.setOnClickListener(this);
        mLayoutUnfollow = findViewById(R.id.share_unfollow);
        mLayoutUnfollow.setOnClickListener(this);

        View layoutGroup = findViewById(R.id.share_group);
        // The group row is shown only when the feed id is non-empty.
        boolean isGroup = !TextUtils.isEmpty(mFeedItem.mFeedId);
        layoutGroup.setVisibility(isGroup ? View.VISIBLE : View.GONE);

        String uid = AccountManager.getInstance().getUid();
        // On the viewer's own post only delete is visible. Otherwise the follow rows are set once
        // fetchFollowState triggers onFollowStateChanged, and complain and delete keep their
        // layout defaults.
        if (uid != null && uid.equals(mFeedItem.mUserId)) {
            mLayoutComplain.setVisibility(View.GONE);
            mLayoutDelete.setVisibility(View.VISIBLE);
            mLayoutFollow.setVisibility(View.GONE);
            mLayoutUnfollow.setVisibility(View.GONE);
        } else {
            //fetch follow state only on other's publish
            mFollowOperator.fetchFollowState(null);
        }

        ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "expose"
                ,null, null, null, null, null, null);
    }

    public void setData(FeedItem item) {
        mFeedItem = item;
        // Checks the type of the first resource only; an empty or null list falls back to the
        // other icon.
        if(item.mFeedResList != null && item.mFeedResList.size()>0 && item.mFeedResList.get(0).type==2){
            mShareImgUrl = SHARE_VIDEO_ICON_URL;
        }else {
            mShareImgUrl = SHARE_OTHER_ICON_URL;
        }
        // Title is the author's nickname followed by a fixed string resource.
        mShareTitle = mFeedItem.mNickName + getContext().getResources().getString(R.string.share_dynamic_title);
        mShareSummary = getContext().getResources().getString(R.string.share_summary);

        try {
            JSONObject jdata = new JSONObject();
            // The "2|" branch builds a feedDetail payload holding feedId. The other branch builds
            // moodDetail with a feed_key of feed_id, ctime and uid. Both ids go through
            // toOldFormat.
            if (FeedItem.getKind(item.mFeedId) == "2|") {
                jdata.put("pageName", "feedDetail");
                JSONObject jfeedid = new JSONObject();
                jfeedid.put("feedId", FeedItem.toOldFormat(item.mFeedId));
                jdata.put("data", jfeedid);
            } else {
                jdata.put("pageName", "moodDetail");
                JSONObject jfeed = new JSONObject();
                jfeed.put("feed_id", FeedItem.toOldFormat(item.mFeedId));
                jfeed.put("ctime", item.mPublishTime);
                jfeed.put("uid", item.mUserId);
                JSONObject jfeedkey = new JSONObject();
                jfeedkey.put("feed_key", jfeed);
                jdata.put("data", jfeedkey);
            }
            // The JSON is URL-encoded as UTF-8 and appended to the prefix. Any exception leaves
            // mShareUrl as it was, which is null on the first call.
            mShareUrl = SHARE_URL_PREF + URLEncoder.encode(jdata.toString(), "utf-8");
        } catch (Throwable e) {

        }

        // Each setData call builds a new manager for the current author, replacing any earlier
        // one.
        mFollowOperator = new BaseFollowManager(getContext(), mFeedItem.mUserId) {
            @Override
            protected void onFollowStateChanged(int retCode) {

                if (mFollowOperator.isFollowing()) {
                    mLayoutUnfollow.setVisibility(View.VISIBLE);
                    mLayoutFollow.setVisibility(View.GONE);
                } else {
                    mLayoutUnfollow.setVisibility(View.GONE);
                    mLayoutFollow.setVisibility(View.VISIBLE);
                }

            }

        };
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_complain:
                onComplain(mFeedItem);
                dismiss();
                ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "clickjubao"
                        ,null, null, null, null, null, null);
                break;
            case R.id.share_delete:
                onDelete(mFeedItem);
                dismiss();
                break;
            case R.id.share_follow:
                mFollowOperator.toggleFollow();
                dismiss();
                ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "clickfollow"
                        ,null, null, null, null, null, null);
                break;
            case R.id.share_unfollow:
                mFollowOperator.toggleFollow();
                dismiss();
                ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "cancelfollow"
                        ,null, null, null, null, null, null);
                break;
        }
    }

    @Override
    protected void onQQSession(QQShareFactory factory) {
        // A ShareException, such as when QQ cannot be used, shows qq_absent. The dialog is
        // dismissed and the click reported whether or not the share worked.
        try {
            factory.textShare().setText(mShareTitle, mShareSummary, mShareUrl)
                    .setArk(mShareImgUrl, null, null).share(mContext);
        } catch (ShareException e) {
            ToastHelper.makeInfoTextResource(getContext(), R.string.qq_absent, Toast.LENGTH_SHORT).showToast();
        }
        dismiss();
        ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "clickqq"
                ,null, null, null, null, null, null);
    }

    @Override
    protected void onQQZone(QzoneShareFactory factory) {
        try {
            // Qzone gets an article with an empty summary and the same thumbnail URL.
            factory.articleShare().setArticle(mShareTitle, "", mShareUrl).setImages(mShareImgUrl).share(mContext);
        } catch (ShareException e) {
            ToastHelper.makeInfoTextResource(getContext(), R.string.qq_absent, Toast.LENGTH_SHORT).showToast();
        }
        dismiss();
        ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "clickzone"
                ,null, null, null, null, null, null);
    }

    @Override
    protected void onWXSession(WeChatShareFactory factory) {
        // The context is captured before the asynchronous thumbnail load. The dialog is dismissed
        // right after starting it, so the listener can run after dismissal. A failed load shows
        // share_failed instead of sharing.
        final Context context = mContext;
        factory.webpageShare()
                .setWebpageUrl(mShareUrl)
                .setTitle(mShareTitle)
                .setDescription(mShareSummary)
                .loadThumbnail(context, mShareImgUrl, new WeChatShareBuilder.ThumbnailListener() {
                    @Override
                    public void onThumbnailReady(WeChatShareBuilder builder, boolean success) {
                        if (success) {
                            try {
                                builder.share(context);
                            } catch (ShareException e) {
                                ToastHelper.makeInfoTextResource(getContext(), R.string.wechat_absent, Toast.LENGTH_SHORT).showToast();
                            }
                        } else {
                            ToastHelper.makeInfoTextResource(getContext(), R.string.share_failed, Toast.LENGTH_SHORT).showToast();
                        }
                    }
                });
        dismiss();
        ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "clickwechat"
                ,null, null, null, null, null, null);
    }

    @Override
    protected void onWXTimeline(WeChatShareFactory factory) {
        // Same flow as onWXSession, aimed at WeChat's timeline and reported as clickquan.
        final Context context = mContext;
        factory.webpageShare()
                .setWebpageUrl(mShareUrl)
                .setTitle(mShareTitle)
                .setDescription(mShareSummary)
                .loadThumbnail(context, mShareImgUrl, new WeChatShareBuilder.ThumbnailListener() {
                    @Override
                    public void onThumbnailReady(WeChatShareBuilder builder, boolean success) {
                        if (success) {
                            try {
                                builder.share(context);
                            } catch (ShareException e) {
                                ToastHelper.makeInfoTextResource(getContext(), R.string.wechat_absent, Toast.LENGTH_SHORT).showToast();
                            }
                        } else {
                            ToastHelper.makeInfoTextResource(getContext(), R.string.share_failed, Toast.LENGTH_SHORT).showToast();
                        }
                    }
                });
        dismiss();
        ReportUtils.reportCommEventWithCallback("mood", null, PAGE_ID, null, null, null, "clickquan"
                ,null, null, null, null, null, null);
    }
}
