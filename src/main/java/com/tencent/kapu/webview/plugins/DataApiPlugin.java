/*
 * Handles the JS bridge "data" namespace. It sends the page the account's login type and uid,
 * forwards page analytics events to ReportUtils, and stores a page's share details in ShareInfo
 * under the page's current URL. WebViewTitleBar reads that entry back when its share button is
 * tapped. Unknown method names are ignored.
 */
package com.tencent.kapu.webview.plugins;

import com.tencent.common.log.Logger;
import com.tencent.hybrid.plugin.ActionPlugin;
import com.tencent.hybrid.jsapi.JsBridgeRequest;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.webview.ShareInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DataApiPlugin extends ActionPlugin
{
    @Override
    public boolean handleAction(HybridWebView webView, JsBridgeRequest request) {
        JSONObject params = request.getArgsAsJson();
        // optString yields an empty string when the page sent no callback name.
        String callback = params.optString("callback");

        if ("getUserInfo".equals(request.method))
        {
            sendUserInfo(webView, callback);
        }
        else if ("report".equals(request.method))
        {
            reportEvent(webView, params, callback);
        }
        else if ("setShareInfo".equals(request.method))
        {
            setShareInfo(webView, params, callback);
        }
        // false is returned for every method, handled or not.
        return false;
    }

    private void sendUserInfo(HybridWebView webView, String callback)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            AccountManager am = AccountManager.getInstance();
            jsonObject.put("loginType", am.getLoginType());
            // A logged-out user gets an empty uid but still receives the login type.
            jsonObject.put("uid", am.isLoggedIn() ? am.getUid() : "");
            // Any failure while building or sending the reply is only logged, so the page receives
            // no callback in that case.
            sendJs(webView, callback, new String[] { jsonObject.toString() });
        }
        catch (Exception e)
        {
            Logger.error("DataApiPlugin", 1, "getUserInfo, exception=", e);
        }
    }

    private void reportEvent(HybridWebView webView, JSONObject params, String callback)
    {
        int srcId = params.optInt("srcId");
        String eventName = params.optString("eventName");
        JSONObject reportDataJson = params.optJSONObject("reportData");
        Map<String, String> reportData = new HashMap<>();
        // Each reportData value is turned into a string with optString, so numbers and nested
        // objects arrive as their text form. A missing or empty object sends an empty map.
        if ((reportDataJson != null) && (reportDataJson.length() > 0))
        {
            Iterator it = reportDataJson.keys();
            while (it.hasNext())
            {
                String key = it.next().toString();
                reportData.put(key, reportDataJson.optString(key));
            }
        }
        // Reporting sends nothing back to the page, even when a callback name was given.
        ReportUtils.report(srcId, eventName, reportData);
    }

    /**
     * 记录当前页面的分享信息
     */
    private void setShareInfo(HybridWebView webView, JSONObject params, String callback)
    {
        String title = params.optString("title");
        String desc = params.optString("desc");
        String image = params.optString("image_url");
        // share_url falls back to the current page URL only when the key is absent.
        String shareUrl = params.optString("share_url", webView.getUrl());
        // The entry is keyed by the current URL, so it is found only while the title bar looks up
        // the same URL. A second call for that URL replaces the first.
        ShareInfo.put(webView.getUrl(), new ShareInfo(title, desc, image, shareUrl));
    }

    @Override
    public String getName() {
        return "data";
    }
}
