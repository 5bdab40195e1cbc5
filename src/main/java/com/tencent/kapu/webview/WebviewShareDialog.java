/*
 * Shows one equal-width text button per share target; a tap shares the prepared ShareInfo through
 * the QQ or WeChat SDK and closes the dialog. setShareInfo must run before any tap, since share
 * reads shareInfo's fields directly. A ShareListener created for each share forwards the SDK's
 * result code to the page through its JS bridge.
 */
package com.tencent.kapu.webview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.Logger;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.share.ShareException;
import com.tencent.share.ShareListener;
import com.tencent.share.qq.QQShareSdk;
import com.tencent.share.wechat.WeChatShare;
import com.tencent.share.wechat.WeChatShareBuilder;
import com.tencent.share.wechat.WeChatShareFactory;
import com.tencent.util.DisplayUtil;

/**
 * Shares a web page to QQ, Qzone, WeChat or WeChat Moments, with what the page set as its share
 * info, or else its title and address; the result is told to the page as "shareResult".
 */
public class WebviewShareDialog extends Dialog implements View.OnClickListener {
    /**
     * A label's index is both its button tag and the target code share switches on: 0 QQ, 1 Qzone,
     * 2 and 3 the WeChat branch.
     */
    private static final String[] TARGETS = {"QQ", "QQ空间", "微信", "朋友圈"};
    private final HybridWebView page;
    /**
     * Null until setShareInfo is called.
     */
    private ShareInfo shareInfo;

    public WebviewShareDialog(Context context, HybridWebView page) {
        super(context);
        this.page = page;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The 16dp padding is converted to pixels once and used on all four sides of every button.
        int padding = DisplayUtil.dpToPx(context, 16.0F);
        for (int i = 0; i < TARGETS.length; i++) {
            TextView button = new TextView(context);
            button.setText(TARGETS[i]);
            // The index is stored as an Integer tag and read back in onClick to choose the target.
            button.setTag(i);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(this);
            // Width 0 with weight 1 splits the row's width equally among the buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(row);
    }

    /** Without share info from the page, the page's title and the given URL are shared. */
    public void setShareInfo(ShareInfo info, String pageUrl) {
        shareInfo = info != null ? info
                : new ShareInfo(TextUtils.isEmpty(WebViewUtil.title) ? pageUrl : WebViewUtil.title, "", "", pageUrl);
    }

    @Override
    public void onClick(View view) {
        // Dismissing right away is fine because the result arrives later through a listener that
        // refers to the page, not to the dialog.
        share((Integer) view.getTag());
        dismiss();
    }

    /**
     * Any target other than 0 or 1 takes the WeChat branch. A ShareException thrown while the
     * share is set up is only logged, and the page gets no shareResult for it.
     */
    void share(int target) {
        final Context context = getContext();
        final ShareListener listener = new ShareListener() {
            @Override
            public void onResult(int code, String msg) {
                if (page != null) {
                    // Sends the event "shareResult" with the SDK's code; for example, code 0 sends
                    // {"code":0}. The window.jsbridge&& guard makes the call a no-op on pages
                    // without the bridge.
                    page.callJs("window.jsbridge&&jsbridge.dispatchEvent", "\"shareResult\"",
                            "{\"code\":" + code + "}", "{}");
                }
            }
        };
        try {
            if (target == 0) {
                QQShareSdk.factory().textShare().setText(shareInfo.title, shareInfo.desc, shareInfo.shareUrl)
                        .setArk(shareInfo.imageUrl, null, null).setListener(listener).share(context);
            } else if (target == 1) {
                QQShareSdk.qzoneFactory().articleShare().setArticle(shareInfo.title, shareInfo.desc, shareInfo.shareUrl)
                        .setImages(shareInfo.imageUrl).setListener(listener).share(context);
            } else {
                WeChatShareFactory factory = target == 2 ? WeChatShare.imageShare() : WeChatShare.webpageShare();
                // The WeChat share goes out only when the thumbnail callback fires, and the
                // callback shares whether or not success is true.
                factory.webpageShare().setWebpageUrl(shareInfo.shareUrl).setTitle(shareInfo.title)
                        .setDescription(shareInfo.desc).loadThumbnail(context, shareInfo.imageUrl,
                        new WeChatShareBuilder.ThumbnailListener() {
                            @Override
                            public void onThumbnailReady(WeChatShareBuilder builder, boolean success) {
                                try {
                                    // This runs later, outside the outer try, so its
                                    // ShareException needs its own catch.
                                    builder.setListener(listener);
                                    builder.share(context);
                                } catch (ShareException e) {
                                    Logger.error("WebviewShareDialog", 1, "wechat share error", e);
                                }
                            }
                        });
            }
        } catch (ShareException e) {
            Logger.error("WebviewShareDialog", 1, "share error", e);
        }
    }
}
