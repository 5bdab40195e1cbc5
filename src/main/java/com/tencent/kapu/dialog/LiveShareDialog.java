/*
 * Builds share content for a live room and sends it through one of four targets: QQ session, QQ
 * zone, WeChat session or WeChat timeline. Each target is an override of a ShareDialog callback.
 * setShareData fills the title, summary, image URL and page URL fields from a LiveRoom, and every
 * handler reads those fields, so setShareData must run before any handler is invoked. Each handler
 * that gets past its checks reports a share event with its own code string and the anchor id, then
 * dismisses the dialog. cancel reports with code "4".
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.share.ShareException;
import com.tencent.share.qq.QQShareFactory;
import com.tencent.share.qq.QzoneShareFactory;
import com.tencent.share.wechat.WeChatShareBuilder;
import com.tencent.share.wechat.WeChatShareFactory;
import com.tencent.kapu.R;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;

public class LiveShareDialog extends ShareDialog {
    /**
     * Read only by getAnchorId, which adds the anchor id to reports; it stays null until
     * setShareData runs.
     */
    private LiveRoom mLiveInfo;

    private String mShareTitle;
    private String mShareSummary;
    private String mShareImgUrl;
    private String mShareUrl;

    public LiveShareDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setShareData(LiveRoom roomInfo) {
        mLiveInfo = roomInfo;
        // The title resource is a format string whose placeholder receives the room's nick.
        // roomInfo must be non-null because its fields are read directly.
        mShareTitle = String.format(mContext.getResources().getString(R.string.live_share_title), roomInfo.nick);
        mShareSummary = mContext.getResources().getString(R.string.live_share_content);
        mShareImgUrl = AccountManager.getInstance().normalize("http://static.example/xydata/cmshow/devAct/7/341b864f0a884cd16f6eb6def2ce0883.png");
        // The numeric anchor id is turned into text with String.valueOf and placed into the
        // anchorid query parameter of the share page URL.
        mShareUrl = String.format("https://m.live.example/live?game=ext_mgc&anchorid=%s&plat=egame&channel=cmshow", String.valueOf(roomInfo.anchorId));
    }

    /**
     * Returns an empty string instead of failing when no room was set, so reporting still works
     * when the dialog is cancelled before any data arrives.
     */
    private String getAnchorId() {
        return mLiveInfo != null ? String.valueOf(mLiveInfo.anchorId) : "";
    }

    @Override
    protected void onQQSession(QQShareFactory factory) {
        // A ShareException only shows a toast. The report and dismiss below still run, so a failed
        // QQ share is reported with code "0" just like a successful one.
        try {
            factory.textShare()
                    .setText(mShareTitle, mShareSummary, mShareUrl)
                    .setArk(mShareImgUrl, null, null)
                    .share(mContext);
        } catch (ShareException e) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
        }

        // report
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "shareLiveRoom", null, null, "0", null, null, getAnchorId(), null);
        dismiss();
    }

    @Override
    protected void onQQZone(QzoneShareFactory factory) {
        try {
            // The article summary is passed as an empty string here, while the QQ session share
            // sends mShareSummary.
            factory.articleShare()
                    .setArticle(mShareTitle, "", mShareUrl)
                    .setImages(mShareImgUrl)
                    .share(mContext);
        } catch (ShareException e) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
        }

        // report
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "shareLiveRoom", null, null, "1", null, null, getAnchorId(), null);
        dismiss();
    }

    @Override
    protected void onWXSession(final WeChatShareFactory shareFactory) {
        // With no image URL, the WeChat share is abandoned before any report. The early return
        // also skips dismiss, so the dialog stays open.
        if (TextUtils.isEmpty(mShareImgUrl)) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "获取分享信息失败", Toast.LENGTH_SHORT).showToast();
            return;
        }
        // Captured in a final local so the anonymous thumbnail listener below can share with the
        // same context.
        final Context context = mContext;
        shareFactory.webpageShare()
                .setWebpageUrl(mShareUrl)
                .setTitle(mShareTitle)
                .setDescription(mShareSummary)
                .loadThumbnail(context, mShareImgUrl, new WeChatShareBuilder.ThumbnailListener() {
                    @Override
                    public void onThumbnailReady(WeChatShareBuilder builder, boolean succ) {
                        // When succ is false nothing is shared and only a failure toast is shown.
                        if (succ) {
                            try {
                                builder.share(context);
                            } catch (ShareException e) {
                                ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                            }
                        } else {
                            ToastHelper.makeInfoText(BaseApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).showToast();
                        }
                    }
                });

        // report
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "shareLiveRoom", null, null, "2", null, null, getAnchorId(), null);
        dismiss();
    }

    @Override
    protected void onWXTimeline(final WeChatShareFactory shareFactory) {
        // Same flow as onWXSession; only the report code differs, "3" instead of "2".
        if (TextUtils.isEmpty(mShareImgUrl)) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "获取分享信息失败", Toast.LENGTH_SHORT).showToast();
            return;
        }
        final Context context = mContext;
        shareFactory.webpageShare()
                .setWebpageUrl(mShareUrl)
                .setTitle(mShareTitle)
                .setDescription(mShareSummary)
                .loadThumbnail(context, mShareImgUrl, new WeChatShareBuilder.ThumbnailListener() {
                    @Override
                    public void onThumbnailReady(WeChatShareBuilder builder, boolean succ) {
                        if (succ) {
                            try {
                                builder.share(context);
                            } catch (ShareException e) {
                                ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                            }
                        } else {
                            ToastHelper.makeInfoText(BaseApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).showToast();
                        }
                    }
                });

        // report
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "shareLiveRoom", null, null, "3", null, null, getAnchorId(), null);
        dismiss();
    }

    @Override
    public void cancel() {
        // mLiveInfo may still be null here if no data was set, and getAnchorId then reports an
        // empty anchor id.
        super.cancel();
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "shareLiveRoom", null, null, "4", null, null, getAnchorId(), null);
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_share_comon;
    }

    @Override
    public boolean isblurryBackground() {
        return false;
    }
}
