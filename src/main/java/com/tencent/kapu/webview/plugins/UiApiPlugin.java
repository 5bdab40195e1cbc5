/*
 * Serves the JS bridge "ui" namespace. doHandle dispatches each method name to a private handler:
 * toasts, navigation, closing the page, confirm dialogs, share dialogs and picture sharing. Dialog
 * button results go back to the page through sendJs with the request's callback name. handleEvent
 * turns two framework event ids into a qbrowserVisibilityChange event carrying a hidden flag.
 * sharePicture decodes a base64 image, writes it to a timestamped file under
 * StoragePaths.webShareImgDir, and hands that file path to the QQ or WeChat share SDK.
 */
package com.tencent.kapu.webview.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.hybrid.plugin.MainThreadPlugin;
import com.tencent.hybrid.jsapi.JsBridgeRequest;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.HybridActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.dialog.CustomDialog;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.kapu.webview.ShareInfo;
import com.tencent.kapu.webview.WebviewShareDialog;
import com.tencent.share.ShareException;
import com.tencent.share.qq.QQShareSdk;
import com.tencent.share.wechat.WeChatShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UiApiPlugin extends MainThreadPlugin
{
    @Override
    protected void doHandle(final HybridWebView webView, JsBridgeRequest request)
    {
        final JSONObject params = request.getArgsAsJson();
        // The callback name is read once here and passed to every handler, though only showDialog
        // uses it.
        final String callback = params.optString("callback");
        if ("showTips".equals(request.method))
        {
            showTips(params);
        }
        else if ("openUrl".equals(request.method))
        {
            openUrl(webView, params, callback);
        }
        else if ("showDialog".equals(request.method))
        {
            showDialog(webView, params, callback);
        }
        else if ("popBack".equals(request.method))
        {
            popBack(webView, params, callback);
        }
        else if ("shareMessage".equals(request.method))
        {
            shareMessage(webView, params, callback);
        }
        else if ("openPage".equals(request.method))
        {
            openPage(webView, params, callback);
        }
        else if ("sharePicture".equals(request.method))
        {
            sharePicture(webView, params, callback);
        }
    }

    @Override
    public boolean handleEvent(HybridWebView webView, String pluginName, int eventId, Map<String, Object> eventData)
    {
        // Event 5, logged as resume, tells the page it is visible again. Event 6, logged as pause,
        // tells it that it is hidden. Only these two ids are reported as handled.
        if (eventId == 5)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("hidden", false);
                webView.sendJsonEvent("qbrowserVisibilityChange", jsonObject, null);
            }
            catch (JSONException e)
            {
                Logger.error("UIApiPlugin", 1, "handleEvent resume exception=", e);
            }
            return true;
        }
        else if (eventId == 6)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("hidden", true);
                webView.sendJsonEvent("qbrowserVisibilityChange", jsonObject, null);
            }
            catch (JSONException e)
            {
                Logger.error("UIApiPlugin", 1, "handleEvent pause exception=", e);
            }
            return true;
        }
        // Any other event id is left unhandled.
        return false;
    }

    /**
     * 显示tips
     */
    private void showTips(JSONObject params)
    {
        String tips = params.optString("text");
        // iconMode maps to a toast type: 0 gives 0, 2 gives 1, and 1 (the default) or any other
        // value gives 2. For example, iconMode 5 shows a type-2 toast.
        int iconMode = params.optInt("iconMode", 1);
        int toastType = 2;

        switch (iconMode)
        {
            case 0:
                toastType = 0;
                break;
            case 2:
                toastType = 1;
                break;
            default:
                break;
        }

        // The application context is used, so the toast does not depend on the page's activity
        // still being alive.
        ToastHelper.makeText(BaseApplication.getContext(), toastType, tips, Toast.LENGTH_LONG).showToast();
    }

    /**
     * target: 0 在当前页打开，1 用HybridActivity打开
     */
    private void openUrl(HybridWebView webView, JSONObject params, String callback)
    {
        int target = params.optInt("target", 0);
        String url = params.optString("url");
        // Any target other than 0 or 1 is ignored, and no navigation happens.
        if (target == 0)
        {
            webView.loadUrl(url);
        }
        else if (target == 1)
        {
            HybridActivity.openUrl(webView.getRealContext(), url);
        }
    }

    private void popBack(HybridWebView webView, JSONObject params, String callback)
    {
        Context context = webView.getRealContext();
        // Only an Activity can be finished, so any other context is left untouched.
        if ((context == null) || (!(context instanceof Activity)))
        {
            return;
        }
        ((Activity)context).finish();
    }

    private void openPage(HybridWebView webView, JSONObject params, String callback)
    {
        Context context = webView.getRealContext();
        boolean finish = params.optBoolean("close", false);
        // The current activity is finished before the jump when close is true. Its context is
        // still passed to openPageByName afterwards.
        if ((finish) && ((context instanceof Activity)))
        {
            ((Activity)context).finish();
        }
        String pageName = params.optString("pageName");
        JSONObject paramData = params.optJSONObject("data");
        // The page data is passed through as a JSON object; if the data key is missing it is null.
        JumpUtils.openPageByName(2, webView.getRealContext(), pageName, paramData, null);
    }

    /**
     * Builds the share dialog straight from the request. Unlike DataApiPlugin.setShareInfo,
     * nothing is stored in ShareInfo, so the title bar's share button is not affected.
     */
    private void shareMessage(HybridWebView webView, JSONObject params, String callback)
    {
        String title = params.optString("title");
        String desc = params.optString("desc");
        String image = params.optString("image_url");
        String shareUrl = params.optString("share_url", webView.getUrl());
        // A new dialog is created for each call, so repeated calls can stack dialogs.
        WebviewShareDialog shareDialog = new WebviewShareDialog(webView.getRealContext(), webView);
        ShareInfo shareInfo = new ShareInfo(title, desc, image, shareUrl);
        shareDialog.setShareInfo(shareInfo, webView.getUrl());
        try
        {
            shareDialog.show();
        }
        catch (Exception e)
        {
            Logger.error("UIApiPlugin", 1, "show dialog exception=", e);
        }
    }

    private void showDialog(final HybridWebView webView, JSONObject params, final String callback)
    {
        String title = params.optString("title");
        String message = params.optString("text");
        // Both buttons are shown unless the page explicitly sends false, and empty button texts
        // fall back to the default labels.
        boolean hasOkBtn = params.optBoolean("needOkBtn", true);
        boolean hasCancelBtn = params.optBoolean("needCancelBtn", true);
        String okBtnText = params.optString("okBtnText");
        String cancelBtnText = params.optString("cancelBtnText");

        CustomDialog dialog = new CustomDialog(webView.getRealContext());
        dialog.setContentView(R.layout.dialog_custom_layout);
        dialog.setTitle(title);
        dialog.setMessage(message);

        if (hasCancelBtn)
        {
            dialog.setNegativeButton(TextUtils.isEmpty(cancelBtnText) ? "取消" : cancelBtnText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Cancel answers the page with button 1, and OK answers with button 0.
                    sendJs(webView, callback, new String[] { "({button: 1})" });
                }
            });
        }
        else
        {
            // Passing null clears the button so that it is not shown.
            dialog.setNegativeButton(null, null);
        }

        if (hasOkBtn)
        {
            dialog.setPositiveButton(TextUtils.isEmpty(okBtnText) ? "确定" : okBtnText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    sendJs(webView, callback, new String[] { "({button: 0})" });
                }
            });

        }
        else
        {
            dialog.setPositiveButton(null, null);
        }

        try
        {
            // A failure to show the dialog is logged and not passed back to the page, so in that
            // case the callback never fires.
            dialog.show();
        }
        catch (Exception e)
        {
            Logger.error("UIApiPlugin", 1, "showDialog exception=", e);
        }
    }

    private void sharePicture(HybridWebView webView, JSONObject params, String callback)
    {
        int shareType = params.optInt("type");
        String picture = params.optString("base64");

        // A data URI prefix is removed first, so plain base64 and data:image URIs are both
        // accepted.
        picture = stripDataUriPrefix(picture);
        byte[] imgBytes;
        try
        {
            imgBytes = Base64.decode(picture.getBytes(), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            // Malformed base64 ends the share with a failure toast before any file is written.
            Logger.info("UIApiPlugin", 1, "sharePicture, Base64.decode Exception: " + e.toString());
            ToastHelper.makeInfoText(BaseApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).showToast();
            return;
        }

        String filePath = saveBytesToFile(imgBytes);
        // An empty path means the image could not be written to disk.
        if (TextUtils.isEmpty(filePath))
        {
            Logger.warn("UIApiPlugin", 1, "sharePicture, saveByteBufferToLocalFile catch exception");
            ToastHelper.makeInfoText(BaseApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).showToast();
            return;
        }

        Context context = webView.getRealContext();
        // Types 0 and 1 go to the QQ SDK, using its factory and its qzoneFactory, and types 2 and
        // 3 go to WeChat. Any other type still writes the file but shares nothing. A
        // ShareException is taken to mean the target app is missing, and the user is told so.
        switch (shareType)
        {
            case 0:
                try
                {
                    QQShareSdk.factory().imageShare().setImageUrl(filePath).share(context);
                }
                catch (ShareException e)
                {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
                }
                break;
            case 1:
                try
                {
                    QQShareSdk.qzoneFactory().imageShare().setImages(null, filePath).share(context);
                }
                catch (ShareException e)
                {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装手机QQ", Toast.LENGTH_SHORT).showToast();
                }
                break;
            case 2:
                try
                {
                    WeChatShare.imageShare().imageShare().setImagePath(filePath).share(context);
                }
                catch (ShareException e)
                {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                }
                break;
            case 3:
                try
                {
                    WeChatShare.webpageShare().imageShare().setImagePath(filePath).share(context);
                }
                catch (ShareException e)
                {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                }
                break;
            default:
                break;
        }
    }

    private String stripDataUriPrefix(String encodedStr)
    {
        if (encodedStr == null)
        {
            return null;
        }
        if (encodedStr.startsWith("data:image"))
        {
            // For example, "data:image/png;base64,AAAA" becomes "AAAA".
            int base64UrlIndex = encodedStr.indexOf("base64,");
            // If nothing follows "base64,", the input is returned unchanged rather than as an
            // empty string.
            if ((base64UrlIndex >= 0) && (base64UrlIndex + "base64,".length() < encodedStr.length()))
            {
                encodedStr = encodedStr.substring(base64UrlIndex + "base64,".length());
            }
        }
        return encodedStr;
    }

    private String saveBytesToFile(byte[] imgData)
    {
        FileOutputStream fos = null;
        boolean sucess = false;

        // The name is built by plain string concatenation from the current millisecond, so
        // webShareImgDir must end with a path separator for the file to land inside it. The .jpg
        // extension is used whatever the image format is.
        String fname = StoragePaths.webShareImgDir + String.valueOf(System.currentTimeMillis()) + ".jpg";

        File file = null;
        try
        {
            File path = new File(StoragePaths.webShareImgDir);
            if (!path.exists())
            {
                path.mkdirs();
            }

            file = new File(fname);
            if (!file.exists())
            {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            fos.write(imgData);
            fos.flush();
            sucess = true;
        }
        catch (IOException e)
        {
            // An IOException leaves sucess false, so the caller gets null instead of a path.
            Logger.debug("UIApiPlugin", 1, "save bytes to local file " + e);
        }
        finally
        {
            // The stream is closed on every path. A failure while closing is only logged and does
            // not change the result.
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e2)
                {
                    Logger.debug("UIApiPlugin", 1, "fos close " + e2);
                }
            }
        }

        // The absolute path is what the share SDKs receive.
        return sucess ? file.getAbsolutePath() : null;
    }

    /**
     * plugin name
     */
    @Override
    public String getName()
    {
        return "ui";
    }
}
