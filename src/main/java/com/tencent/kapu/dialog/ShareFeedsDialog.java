/*
 * Share sheet for one feed item, built on ShareDialog. setFeedData must run before the dialog is
 * shown, because onCreate reads mFeedDisplay.author_id to decide whether the current user owns the
 * feed. setFeedData also precomputes the share image, title, summary and a landing URL that
 * carries URL-encoded JSON naming the feedDetail page and the feed id. The four share callbacks
 * use those fields, dismiss the sheet and send a report event tagged with channel code 1 to 4.
 * onClick handles the report, shield and delete rows, dismissing before delegating each to
 * FeedOperationUtils.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.share.ShareException;
import com.tencent.share.qq.QQShareFactory;
import com.tencent.share.qq.QzoneShareFactory;
import com.tencent.share.wechat.WeChatShareBuilder;
import com.tencent.share.wechat.WeChatShareFactory;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.FeedOperationUtils;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.net.URLEncoder;

import org.json.JSONObject;

@QAPMInstrumented
public class ShareFeedsDialog extends ShareDialog {

    private final static String TAG = "ShareFeedsDialog";

    protected ViewGroup mLayoutReport;
    protected ViewGroup mLayoutShieldFeed;
    protected ViewGroup mLayoutShieldUser;
    protected ViewGroup mLayoutDelete;

    /**
     * Set by setFeedData and dereferenced in onCreate, onClick and every share callback, so it
     * must be non-null before the dialog is shown.
     */
    protected FeedDisplay mFeedDisplay;
    /**
     * Caller-supplied value passed through unchanged to deleteFeed.
     */
    protected long mUiTimeStamp;

    protected final String SHARE_VIDEO_ICON_URL = "http://cmshow.qq.com/xydata/cmshow/devAct/7/341b864f0a884cd16f6eb6def2ce0883.png";
    protected final String SHARE_OTHER_ICON_URL = "https://cmshow.qq.com/cmshow-weex/dist/resources/kapuShare.ebc1.png";

    /**
     * Filled by setFeedData. If building or encoding the JSON fails, mShareUrl keeps whatever
     * value it had before.
     */
    private String mShareImgUrl;
    private String mShareTitle;
    private String mShareSummary;
    private String mShareUrl;

    /**
     * The URL-encoded JSON payload is appended directly after this prefix as the value of the data
     * parameter.
     */
    protected final String SHARE_URL_PREF = "https://cmshow.qq.com/act_apollo/static/jumpToKapu/index.html?data=";

    public ShareFeedsDialog(Context context) {
        super(context);
    }

    @Override
    public boolean isblurryBackground() {
        return false;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_share_feeds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutReport = (ViewGroup) findViewById(R.id.share_report);
        // The dialog itself listens for all four rows, and onClick dispatches by view id.
        mLayoutReport.setOnClickListener(this);

        mLayoutShieldFeed = (ViewGroup) findViewById(R.id.share_shield_feed);
        mLayoutShieldFeed.setOnClickListener(this);

        mLayoutShieldUser = (ViewGroup) findViewById(R.id.share_shield_user);
        mLayoutShieldUser.setOnClickListener(this);

        mLayoutDelete = (ViewGroup) findViewById(R.id.share_delete);
        mLayoutDelete.setOnClickListener(this);

        // Only when a non-null uid equals the author id are the report and shield rows hidden and
        // delete shown. Otherwise the layout's own visibility stays as it is.
        String uid = AccountManager.getInstance().getUid();
        if (uid != null && uid.equals(mFeedDisplay.author_id)) {
            mLayoutReport.setVisibility(View.GONE);
            mLayoutShieldFeed.setVisibility(View.GONE);
            mLayoutShieldUser.setVisibility(View.GONE);
            mLayoutDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: a null or empty res list, or a first resource whose type is not 1, falls to
     * SHARE_OTHER_ICON_URL.
     */
    public void setFeedData(FeedDisplay feedDisplay, long uiTimeStamp) {
        mFeedDisplay = feedDisplay;
        mUiTimeStamp = uiTimeStamp;

        // a first resource of type 1 is a video
        if (mFeedDisplay.res != null && mFeedDisplay.res.size() > 0 && mFeedDisplay.res.get(0).type == 1) {
            mShareImgUrl = SHARE_VIDEO_ICON_URL;
        } else {
            mShareImgUrl = SHARE_OTHER_ICON_URL;
        }
        // String concatenation puts the literal text null in front of the title resource when
        // author_name is null.
        mShareTitle = feedDisplay.author_name + getContext().getResources().getString(R.string.share_title);
        mShareSummary = getContext().getResources().getString(R.string.share_summary);
        // Builds an object with pageName feedDetail and a nested data object holding feedId,
        // encodes its text as UTF-8 URL form and appends it to SHARE_URL_PREF. Any failure is
        // silently ignored.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageName","feedDetail");
            JSONObject data = new JSONObject();
            data.put("feedId",mFeedDisplay.id);
            jsonObject.put("data",data);
            mShareUrl = SHARE_URL_PREF + URLEncoder.encode(jsonObject.toString(), "utf-8");
        }catch (Throwable throwable) {
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler. Each case ends in
        // break, so the exit call is reached for every id.
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // The base handler runs first on every click. Ids not listed below get no further handling
        // here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.share_delete:
                // Each case dismisses the sheet first, then runs its operation on the feed id or
                // author id.
                this.dismiss();
                FeedOperationUtils.deleteFeed(getContext(), mFeedDisplay.id, mUiTimeStamp);
                break;
            case R.id.share_report:
                this.dismiss();
                FeedOperationUtils.showReportMenu(getContext(), mFeedDisplay);
                // The event carries the feed's first resource type and its id.
                ReportUtils.reportCommEvent("Discover",null,"ContentPage","ReportBtn",null,null, "clkReport", null, FeedOperationUtils.getFirstResType(mFeedDisplay),mFeedDisplay.id,null,null,null,null);
                break;
            case R.id.share_shield_feed:
                this.dismiss();
                FeedOperationUtils.shieldFeed(mFeedDisplay.id);
                break;
            case R.id.share_shield_user:
                this.dismiss();
                FeedOperationUtils.shieldUser(mFeedDisplay.author_id);
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onQQSession(QQShareFactory factory) {
        try {
            factory.textShare().setText(mShareTitle, mShareSummary, mShareUrl).setArk(mShareImgUrl, null, null).share(mContext);
        } catch (ShareException e) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
        }
        dismiss();
        ReportUtils.reportCommEvent("ugc",null,"ContentPage",null,"clicksharing",null,null, mFeedDisplay.id,null,null,"1",null);
    }

    @Override
    protected void onQQZone(QzoneShareFactory factory) {
        try {
            factory.articleShare().setArticle(mShareTitle, "", mShareUrl).setImages(mShareImgUrl).share(mContext);
        } catch (ShareException e) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
        }
        dismiss();
        ReportUtils.reportCommEvent("ugc",null,"ContentPage",null,"clicksharing",null,null, mFeedDisplay.id,null,null,"4",null);
    }

    @Override
    protected void onWXSession(WeChatShareFactory factory) {
        // An empty image URL shows a toast and returns without dismissing or reporting.
        if (TextUtils.isEmpty(mShareImgUrl)) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "获取分享信息失败", Toast.LENGTH_SHORT).showToast();
            return;
        }

        /*
         * 加载缩略图并分享
         */
        final Context context = mContext;
        // The actual share happens inside the thumbnail callback. The dismiss and the channel 2
        // report below run once loadThumbnail returns, whatever the callback's outcome.
        factory.webpageShare().setWebpageUrl(mShareUrl).setTitle(mShareTitle).setDescription(mShareSummary).loadThumbnail(context, mShareImgUrl, new WeChatShareBuilder.ThumbnailListener() {
            @Override
            public void onThumbnailReady(WeChatShareBuilder builder, boolean isSuccess) {
                // A failed thumbnail shows a toast and skips the share entirely.
                if (!isSuccess) {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).showToast();
                    return;
                }
                try {
                    builder.share(context);
                } catch (ShareException e) {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                }
            }
        });
        dismiss();
        ReportUtils.reportCommEvent("ugc",null,"ContentPage",null,"clicksharing",null,null, mFeedDisplay.id,null,null,"2",null);
    }

    @Override
    protected void onWXTimeline(WeChatShareFactory factory) {
        if (TextUtils.isEmpty(mShareImgUrl)) {
            ToastHelper.makeInfoText(BaseApplication.getContext(), "获取分享信息失败", Toast.LENGTH_SHORT).showToast();
            return;
        }

        /*
         * 加载缩略图并分享
         */
        final Context context = mContext;
        factory.webpageShare().setWebpageUrl(mShareUrl).setTitle(mShareTitle).setDescription(mShareSummary).loadThumbnail(context, mShareImgUrl, new WeChatShareBuilder.ThumbnailListener() {
            @Override
            public void onThumbnailReady(WeChatShareBuilder builder, boolean isSuccess) {
                if (!isSuccess) {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).showToast();
                    return;
                }
                try {
                    builder.share(context);
                } catch (ShareException e) {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                }
            }
        });
        dismiss();
        ReportUtils.reportCommEvent("ugc",null,"ContentPage",null,"clicksharing",null,null, mFeedDisplay.id,null,null,"3",null);
    }
}
