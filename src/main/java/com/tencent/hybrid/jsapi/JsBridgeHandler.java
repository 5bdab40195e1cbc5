package com.tencent.hybrid.jsapi;

import android.text.TextUtils;

import com.tencent.hybrid.HybridFacade;
import com.tencent.hybrid.Logger;
import com.tencent.hybrid.webview.EventReporter;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.plugin.JsPlugin;
import com.tencent.hybrid.timing.TimeRecorder;
import com.tencent.hybrid.timing.TimingEvent;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsBridgeHandler extends JsApiHandler {
    @Override
    protected JsApiRequest parseRequest(String requestString, String callbackUrl) {
        return parseUrl(requestString, callbackUrl);
    }

    @Override
    protected boolean dispatch(HybridWebView webView, JsApiRequest request) {
        return invokePlugin(webView, (JsBridgeRequest) request);
    }

    /**
     * 解析可能是jsbridge协议的url，获取request实体.默认jsbridge进行参数decode
     */
    protected JsBridgeRequest parseUrl(String strUrl, String callbackUrl) {
        JsBridgeRequest request = new JsBridgeRequest();
        EventReporter reporter = HybridFacade.getLogger();
        request.url = strUrl;
        String url = strUrl + "/#";
        // ------ 从url中解析出各项参数 ---------------------
        String[] urlSegments = url.split("/");

        // 解析module和method
        if (urlSegments.length < 5) {
            reporter.reportDebug("JsBridgeHandler", "illegal jsBridge");
            request.errorCode = -2;
            return request;
        }
        request.module = urlSegments[2];

        // scheme://module/method?k=v&...#sn
        if (urlSegments.length == 5) {
            String methodsn = urlSegments[3];
            // For "meth?k=v&flag#3" the split on '#' gives ["meth?k=v&flag", "3"], so serialNumber
            // becomes 3; a non-numeric sn aborts with errorCode -2.
            String[] segments = methodsn.split("#");

            // 捕获sn
            if (segments.length > 1) {
                try {
                    request.serialNumber = Integer.parseInt(segments[1]);
                } catch (NumberFormatException e) {
                    reporter.reportDebug("JsBridgeHandler", "illegal sn");
                    request.errorCode = -2;
                    return request;
                }
            }
            segments = segments[0].split("\\?");
            // 捕获args
            if (segments.length > 1) {
                // Only values are kept, by position: "k=v&flag" yields ["v", ""], because a pair
                // with no '=' becomes an empty string.
                request.args = segments[1].split("&");
                for (int i = 0, size = request.args.length; i < size; i++) {
                    int index = request.args[i].indexOf('=');
                    if (index != -1) {
                        request.args[i] = URLDecoder.decode(request.args[i].substring(index + 1));
                    } else {
                        request.args[i] = "";
                    }
                }
            } else {
                request.args = new String[0];
            }

            request.method = segments[0];
        }
        // scheme://module/method/sn/arg1/arg2...
        else {
            request.method = urlSegments[3];
            try {
                request.serialNumber = Long.parseLong(urlSegments[4]);
            } catch (Exception e) {
                reporter.reportDebug("JsBridgeHandler", "illegal sn");
                request.errorCode = -2;
                return request;
            }
            request.args = new String[urlSegments.length - 6];
            System.arraycopy(urlSegments, 5, request.args, 0, request.args.length);

            for (int i = 0, len = request.args.length; i < len; i++) {
                request.args[i] = URLDecoder.decode(request.args[i]);
            }
        }

        // A given callback URL is stored under "callback". It goes into the first argument if that
        // starts with '{'. Otherwise args is replaced by a one-element JSON object holding only
        // the callback, and earlier values are dropped. A JSON parse failure is logged and leaves
        // args unchanged.
        if (!TextUtils.isEmpty(callbackUrl)) {
            try {
                if (request.args.length > 0 && request.args[0].startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(request.args[0]);
                    jsonObject.put("callback", callbackUrl);
                    request.args[0] = jsonObject.toString();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("callback", callbackUrl);
                    request.args = new String[] { jsonObject.toString() };
                }

            } catch (JSONException e) {
                reporter.reportError("JsBridgeHandler", e.getMessage());
            }
        }

        return request;
    }

    /**
     * 调用相应的plugin
     */
    protected boolean invokePlugin(HybridWebView webView, JsBridgeRequest request) {
        String businessName = request.module;
        Logger.info("JsBridgeHandler", "calling " + businessName + "." + request.method);

        // Every branch of this method returns true, including when no plugin is found, so the
        // caller sees the request as consumed.
        if (null == pluginEngine) {
            Logger.warn("JsBridgeHandler", "handleParseResult error, pluginEngine is null");
            return true;
        }

        // Each timing event records the milliseconds elapsed from here, plus a status text for the
        // outcome.
        long mStartTime = System.currentTimeMillis();
        TimeRecorder tracer = null;
        if (webView != null) {
            tracer = webView.getTracer();
        }

        JsPlugin jsPlugin;

        Map<String, JsPlugin> pluginHashMap = pluginEngine.getPlugins();
        if (null == pluginHashMap) {
            Logger.warn("JsBridgeHandler", "handleParseResult error, pluginHashMap is null");
            // 统计
            if (null != tracer && HybridFacade.isEnabled()) {
                tracer.addEvent(new TimingEvent(businessName, request.method,
                        System.currentTimeMillis() - mStartTime, "pluginHashMap is null"));
            }
            return true;
        }

        // The engine's map is consulted first; getPlugin is asked only for modules the map does
        // not contain.
        if (pluginHashMap.containsKey(businessName)) {
            jsPlugin = pluginHashMap.get(businessName);
        } else {
            jsPlugin = pluginEngine.getPlugin(businessName);
        }

        if (null == jsPlugin) {
            Logger.error("JsBridgeHandler", "error business name");
            // 统计
            if (null != tracer && HybridFacade.isEnabled()) {
                tracer.addEvent(new TimingEvent(businessName, request.method,
                        System.currentTimeMillis() - mStartTime, "not supported!"));
            }
            return true;
        }
        jsPlugin.handleRequest(webView, request);
        // 统计
        if (null != tracer && HybridFacade.isEnabled()) {
            tracer.addEvent(new TimingEvent(businessName, request.method,
                    System.currentTimeMillis() - mStartTime, "success!"));
        }
        return true;
    }

    @Override
    public String getName() {
        return "jsbridge";
    }

}
