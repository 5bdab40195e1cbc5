/*
 * Bridges the JS bridge "wns" namespace to WnsRequestSender. sendRequest checks the server
 * command, sends the request JSON as UTF-8 bytes, and later answers the page's callback. A reply
 * carries errCode 0 with both the request JSON and the response JSON. Any failure is reported
 * through callbackFailed with an error code and message. Because the callback is stored in an
 * anonymous listener, the page is answered whenever the sender reports back, not during
 * handleAction.
 */
package com.tencent.kapu.webview.plugins;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.hybrid.plugin.ActionPlugin;
import com.tencent.hybrid.jsapi.JsBridgeRequest;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.json.JSONObject;

public class WnsApiPlugin extends ActionPlugin
{
    @Override
    public boolean handleAction(HybridWebView webView, JsBridgeRequest request) {
        JSONObject params = request.getArgsAsJson();
        String callback = params.optString("callback");

        if ("sendRequest".equals(request.method)) {
            sendRequest(webView, request, params, callback);
        }
        // false is returned even though the real answer arrives later through the callback.
        return false;
    }

    private void sendRequest(final HybridWebView webView, final JsBridgeRequest request, final JSONObject params, final String callback)
    {
        try
        {
            final String cmd = params.optString("serverCmd");
            final String reqJson = params.optString("reqJson");
            // An empty or missing serverCmd is reported to the page at once with code -201.
            if ((TextUtils.isEmpty(cmd)) || (reqJson == null))
            {
                Logger.error("WnsJsPlugin", 1, "handleJsBridgeRequest request cmd or reqJson empty");
                callbackFailed(webView, -201, "parameter missing", callback);
                return;
            }

            try
            {
                // The request JSON is sent as raw UTF-8 bytes, and the response bytes are decoded
                // the same way in notifyResult.
                byte[] reqBytes = reqJson.getBytes("UTF-8");
                WnsRequestSender.getInstance().sendRequestBytes(cmd, reqBytes, new WnsRequestListener<byte[]>()
                {
                    @Override
                    public int getStatus()
                    {
                        return 0;
                    }

                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int requestStatus, Object extra, byte[] resp)
                    {
                        Logger.info("WnsJsPlugin", 1, new Object[] { "handleJsBridgeRequest, request, onUISuccess serverCmd:", cmd });
                        try
                        {
                            JSONObject result = new JSONObject();
                            // Success always has errCode 0. The request JSON is echoed back so the
                            // page can match the response to its request.
                            result.put("errCode", 0);
                            result.put("reqJson", reqJson);
                            result.put("rspJson", new String(resp, "UTF-8"));
                            sendJs(webView, callback, new String[] { result.toString() });
                        }
                        catch (Exception e)
                        {
                            // If the response cannot be decoded or sent, the error is only logged,
                            // and the page receives neither a success nor a failure callback.
                            Logger.error("WnsJsPlugin", 1, "handleJsBridgeRequest, request, onUISuccess , exception=", e);
                        }
                    }

                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int requestStatus, long retCode, String errMsg, Object extra)
                    {
                        Logger.info("WnsJsPlugin", 1, new Object[] { "handleJsBridgeRequest, request, onUIFailed serverCmd:", cmd, " retCode:", Long.valueOf(retCode), " errMsg:", errMsg });
                        // The server's long return code is narrowed to an int before it is passed
                        // to the page.
                        callbackFailed(webView, (int)retCode, errMsg, callback);
                    }
                });
            }
            catch (Throwable t)
            {
                Logger.error("WnsJsPlugin", 1, "handleJsBridgeRequest, send request, exception=", t);
                // A failure while encoding or sending is also reported as -201, using the
                // exception's message.
                callbackFailed(webView, -201, t.getMessage(), callback);
            }
        }
        catch (Exception e)
        {
            // Errors caught here are only logged, so the page gets no callback.
            Logger.error("WnsJsPlugin", 1, "handleJsBridgeRequest " + request.method + ", exception=", e);
        }
    }

    private void callbackFailed(HybridWebView webView, int errCode, String errMsg, String callback)
    {
        try
        {
            JSONObject result = new JSONObject();
            result.put("errCode", errCode);
            // A null message leaves errMsg out of the object, so the page may receive only
            // errCode.
            result.put("errMsg", errMsg);
            sendJs(webView, callback, new String[] { result.toString() });
        }
        catch (Exception e)
        {
            Logger.error("WnsJsPlugin", 1, "callbackFailed , exception=", e);
        }
    }

    @Override
    public String getName() {
        return "wns";
    }
}
