/*
 * Writes debug log lines sent by H5 pages through the JS bridge "debug" namespace, whose only
 * method is detailLog. Other methods are ignored and false is always returned.
 */
package com.tencent.kapu.webview.plugins;

import com.tencent.common.log.Logger;
import com.tencent.hybrid.plugin.ActionPlugin;
import com.tencent.hybrid.jsapi.JsBridgeRequest;
import com.tencent.hybrid.webview.HybridWebView;

import org.json.JSONObject;

/**
 * 输出H5页面传来的调试日志
 */
public class DebugApiPlugin extends ActionPlugin
{

    @Override
    public boolean handleAction(HybridWebView webView, JsBridgeRequest request) {
        JSONObject params = request.getArgsAsJson();
        String callback = params.optString("callback");

        if ("detailLog".equals(request.method)) {
            logDetail(webView, params, callback);
        }
        return false;
    }

    private void logDetail(HybridWebView webView, JSONObject params, String callback) {
        String id = params.optString("id");
        String subId = params.optString("subid");
        String content = params.optString("content");
        boolean isAll = params.optBoolean("isall");
        StringBuilder sb = new StringBuilder();
        // Missing fields become empty strings, so id "a", no subid and content "x" produce "a||x".
        sb.append(id).append("|").append(subId).append("|").append(content);

        // Lines marked isall are always logged at level 1. Other lines are logged at level 2, and
        // only when debug logging is enabled.
        if (isAll) {
            Logger.info("WebLog", 1, sb.toString());
        } else {
            if (Logger.isDebugEnabled()) {
                Logger.info("WebLog", 2, sb.toString());
            }
        }
    }

    @Override
    public String getName() {
        return "debug";
    }
}
