/*
 * Acts as the web bridge plugin registered under the name "live", dispatching page calls by method
 * name. It handles device info, sharing to QQ, Qzone and WeChat, network type, toasts, closing or
 * opening web views, login, screen orientation, notch height, and a probe for which methods exist.
 * Answers are sent back through sendJs to the callback name taken from the request's JSON
 * arguments, and a failure while building an answer is logged, so the page gets no reply.
 * handleAction returns false on every path, handled or not.
 */
package com.tencent.kapu.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.hybrid.plugin.ActionPlugin;
import com.tencent.hybrid.jsapi.JsBridgeRequest;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.kapu.activity.HybridActivity;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.share.ShareException;
import com.tencent.share.qq.QQShareSdk;
import com.tencent.share.wechat.WeChatShare;
import com.tencent.util.DeviceInfoUtil;
import com.tencent.util.NotchUtils;
import com.tencent.util.net.NetworkUtil;

import org.json.JSONObject;

public class LiveJsPlugin
        extends ActionPlugin
{
    @Override
    public boolean handleAction(HybridWebView hybridWebView, JsBridgeRequest jsBridgeRequest)
    {
        // The arguments are read as one JSON object; optString and optInt return defaults for
        // missing keys instead of throwing, so every branch below tolerates absent fields.
        JSONObject argsObj = jsBridgeRequest.getArgsAsJson();
        String callback = argsObj.optString("callback");
        if (jsBridgeRequest != null)
        {
            // All raw argument strings are joined with no separator, only to build the log line.
            StringBuilder builder = new StringBuilder();
            if (jsBridgeRequest.args != null)
            {
                for (String arg : jsBridgeRequest.args)
                {
                    builder.append(arg);
                }
            }
            Logger.info("LiveJsPlugin", 1, "handleJsBridgeRequest methodName:" + jsBridgeRequest.method + " result.args:" + builder.toString());
        }
        // Methods that match no branch fall through with no effect and no callback.
        if ("queryDeviceInfo".equals(jsBridgeRequest.method))
        {
            try
            {
                JSONObject result = new JSONObject();
                result.put("os", "Android " + DeviceInfoUtil.getOsVersion());
                result.put("imei", DeviceInfoUtil.getDeviceId());
                result.put("model", DeviceInfoUtil.getModel());
                // The version field holds the API level as a string, for example SDK_INT 29 is
                // sent as "29", while the os field carries the OS version string.
                result.put("version", String.valueOf(Build.VERSION.SDK_INT));
                result.put("electricquantity", DeviceInfoUtil.getBatteryCapacity());
                result.put("bluetooth", DeviceInfoUtil.getBluetoothAddress());
                sendJs(hybridWebView, callback, result.toString());
            }
            catch (Throwable e)
            {
                Logger.error("LiveJsPlugin", 1, e);
            }
        }
        else if ("shareUrl".equals(jsBridgeRequest.method))
        { //分享
            share(hybridWebView, argsObj, callback);
        }
        else if ("getNetWorkType".equals(jsBridgeRequest.method))
        {
            // The reply is a parenthesised JavaScript object literal rather than strict JSON, e.g.
            // a network type of 1 is sent as "({networkType:1})".
            sendJs(hybridWebView, callback, "({networkType:" + NetworkUtil.getNetworkType() + "})");
        }
        else if ("showToast".equals(jsBridgeRequest.method))
        {
            showToast(argsObj);
        }
        else if ("closeWebView".equals(jsBridgeRequest.method))
        { //关闭webview
            // Closing only works when the web view's real context is an Activity; otherwise the
            // call does nothing.
            Context context = hybridWebView.getRealContext();
            if (context instanceof Activity)
            {
                ((Activity) context).finish();
            }
        }
        else if ("openWebView".equals(jsBridgeRequest.method))
        { //打开webview
            String url = argsObj.optString("url");
            HybridActivity.launchLiveUrl(hybridWebView.getRealContext(), null, url);
        }
        else if ("gotoLogin".equals(jsBridgeRequest.method)) //去登录
        {
            Intent intent = new Intent(hybridWebView.getRealContext(), LoginActivity.class);
            // The login screen is opened with its back view hidden via the isShowBackView extra.
            intent.putExtra("isShowBackView", false);
            hybridWebView.getRealContext().startActivity(intent);
        }
        else if ("setOrientation".equals(jsBridgeRequest.method))
        { //设置横竖屏
            Context context = hybridWebView.getRealContext();
            if (context instanceof Activity)
            {
                // A missing orientation key yields 0 and so locks portrait; 1 locks landscape and
                // any other value leaves the orientation unchanged.
                int orientation = argsObj.optInt("orientation");
                if (0 == orientation)
                {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (1 == orientation)
                {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
        else if ("getSafeTopEdge".equals(jsBridgeRequest.method))
        {//获取刘海屏的高度
            // When the context is not an Activity, the reply still goes out with topEdge 0.
            int topEdge = 0;
            Context context = hybridWebView.getRealContext();
            if (context instanceof Activity)
            {
                topEdge = NotchUtils.getNotchHeight(BaseApplication.getContext(), (Activity) context);
            }
            try
            {
                JSONObject result = new JSONObject();
                result.put("topEdge", topEdge);
                sendJs(hybridWebView, callback, result.toString());
            }
            catch (Throwable e)
            {
                Logger.error("LiveJsPlugin", 1, e);
            }
        }
        else if ("checkMethodExist".equals(jsBridgeRequest.method))
        {
            String methodName = argsObj.optString("methodName");
            // This list must match the dispatch branches above for the probe to be accurate;
            // checkMethodExist itself is not listed, so probing it reports exist 0.
            if ("shareUrl".equals(methodName) || "getNetWorkType".equals(methodName) ||
                    "showToast".equals(methodName) || "closeWebView".equals(methodName) ||
                    "openWebView".equals(methodName) || "gotoLogin".equals(methodName) ||
                    "getSafeTopEdge".equals(methodName) || "queryDeviceInfo".equals(methodName) ||
                    "setOrientation".equals(methodName))
            {
                try
                {
                    JSONObject result = new JSONObject();
                    result.put("exist", 1);
                    sendJs(hybridWebView, callback, result.toString());
                }
                catch (Throwable e)
                {
                    Logger.error("LiveJsPlugin", 1, e);
                }
            }
            else
            {
                try
                {
                    JSONObject result = new JSONObject();
                    result.put("exist", 0);
                    sendJs(hybridWebView, callback, result.toString());
                }
                catch (Throwable e)
                {
                    Logger.error("LiveJsPlugin", 1, e);
                }
            }
        }
        return false;
    }

    /**
     * Sharing selects a target by the numeric type: 0 QQ text, 1 Qzone article, 2 and 3 two WeChat
     * webpage paths; a missing type reads as 0, and other values share nothing.
     */
    private void share(HybridWebView hybridWebView, JSONObject argsObj, String sendCallback)
    {
        int type = argsObj.optInt("type");
        String url = argsObj.optString("url");
        String title = argsObj.optString("title");
        String content = argsObj.optString("summary");
        if (TextUtils.isEmpty(url))
        {
            // An empty url falls back to the web view's current page URL.
            url = hybridWebView.getUrl();
        }
        Context mContext = hybridWebView.getRealContext();
        switch (type)
        {
            case 0:
                try
                {
                    QQShareSdk.factory().textShare()
                            .setText(title, content, url)
                            .share(mContext);
                }
                catch (ShareException e)
                {
                    // Any ShareException from the QQ share shows the "QQ not installed" toast,
                    // whatever its actual cause.
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
                }
                break;
            case 1:
                try
                {
                    QQShareSdk.qzoneFactory().articleShare()
                            .setArticle(title + " " + url, content, url)
                            .share(mContext);
                }
                catch (ShareException e)
                {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
                }
                break;
            case 2:
                try
                {
                    WeChatShare.imageShare().webpageShare()
                            .setWebpageUrl(url)
                            .setTitle(title)
                            .setDescription(content)
                            .share(mContext);
                }
                catch (ShareException e)
                {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                }
                break;
            case 3:
                try
                {
                    WeChatShare.webpageShare().webpageShare()
                            .setWebpageUrl(url)
                            .setTitle(title)
                            .setDescription(content)
                            .share(mContext);
                }
                catch (ShareException e)
                {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                }
                break;
        }
    }

    @Override
    public String getName()
    {
        return "live";
    }

    /**
     * Shows a long toast whose icon code is remapped from iconMode: 0 becomes 0, 2 becomes 1, and
     * everything else, including the default of 1 when the key is absent, becomes 2.
     */
    private void showToast(JSONObject argsObj)
    {
        String text = argsObj.optString("text");
        int iconMode = argsObj.optInt("iconMode", 1);
        int iconError = 2;
        switch (iconMode)
        {
            case 0:
                iconError = 0;
                break;
            case 2:
                iconError = 1;
                break;
            default:
                break;
        }
        ToastHelper.makeText(BaseApplication.getContext(), iconError, text, Toast.LENGTH_LONG).showToast();
    }
}
