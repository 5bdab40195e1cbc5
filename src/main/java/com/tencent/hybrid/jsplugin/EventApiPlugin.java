/*
 * Plugin for the "event" module. A call to dispatchEvent carries one JSON argument whose event,
 * data, callback and options (echo, broadcast, domains) are unpacked and passed to dispatchEvent.
 * A non-empty callback is then invoked with one empty string. handleEvent maps three native event
 * types: two are forwarded to the page as events, and the third goes to the touch listener found
 * for the web view.
 */
package com.tencent.hybrid.jsplugin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tencent.hybrid.Logger;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.webview.WebViewUtils;
import com.tencent.hybrid.jsapi.JsApiRequest;
import com.tencent.hybrid.jsapi.JsBridgeRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventApiPlugin extends BaseJsPlugin {

    public EventApiPlugin() {
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onWebViewReady(HybridWebView webView) {
        super.onWebViewReady(webView);
    }

    @Override
    protected void onDestroy(HybridWebView webView) {
        super.onDestroy(webView);
    }

    @Override
    protected void handleJsRequest(HybridWebView webView, JsApiRequest result) {

        if (null == webView) {
            Logger.warn("EventApiPlugin", "handleJsRequest error, webView is null");
            return;
        }

        if (result instanceof JsBridgeRequest) {
            handleEventRequest(webView, (JsBridgeRequest) result);
        }
    }

    private boolean handleEventRequest(HybridWebView webView, JsBridgeRequest result) {
        String module = result.module;
        String method = result.method;
        String url = result.url;
        String[] args = result.args;

        // Requests for another module return false. From here on true is returned whatever
        // happens, including a missing or finishing activity, an unknown method or bad JSON.
        if (this.getName().equals(module)) {
            Logger.info("EventApiPlugin", module + "." + method + ", url=" + url);

            Activity activity = null;
            // The web view's real context must be an Activity that is not finishing, otherwise
            // nothing is dispatched.
            if (webView.getRealContext() instanceof Activity) {
                activity = (Activity) webView.getRealContext();
            }
            if (activity == null || activity.isFinishing()) {
                Logger.warn("EventApiPlugin", "handleJsBridgeResult error, activity is illegal");
                return true;
            }

            if ("dispatchEvent".equals(method)) {
                // Exactly one argument is required; with zero or several the call is ignored and
                // no callback is sent.
                if (args.length == 1) {
                    try {
                        JSONObject object = new JSONObject(args[0]);
                        String event = object.optString("event");
                        JSONObject data = object.optJSONObject("data");
                        JSONObject options = object.optJSONObject("options");
                        String callback = object.optString("callback");
                        // echo and broadcast default to true, both when options is absent and when
                        // options lacks the key.
                        boolean echo = true;
                        boolean broadcast = true;
                        ArrayList<String> domains = new ArrayList<String>();

                        if (options != null) {
                            echo = options.optBoolean("echo", true);
                            broadcast = options.optBoolean("broadcast", true);
                            JSONArray domainsObject = options.optJSONArray("domains");
                            if (domainsObject != null) {
                                int len = domainsObject.length();
                                for (int i = 0; i < len; i++) {
                                    String domain = domainsObject.optString(i);
                                    // Empty entries are skipped, so a three-entry array with one
                                    // empty string yields two domains.
                                    if (!TextUtils.isEmpty(domain)) {
                                        domains.add(domain);
                                    }
                                }
                            }
                        }

                        dispatchEvent(webView, event, data, echo, broadcast, domains);

                        // 回调js
                        if (!TextUtils.isEmpty(callback)) {
                            // The callback runs only after dispatchEvent returns and always
                            // receives a single empty-string argument.
                            sendJs(webView, callback, new String[] { "" });
                        }

                    } catch (JSONException e) {
                        // A malformed argument is only printed; no callback is sent.
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleEvent(HybridWebView webviewWindow, String eventType, int type,
                               Map<String, Object> paramsMap) {
        if (null == webviewWindow)
            return false;

        // title bar clicked
        if (12 == type) {

            // Coordinates come from the "X" and "Y" keys. When paramsMap is null the event is sent
            // with an empty object, and a missing key leaves that coordinate out because org.json
            // drops null values on put.
            JSONObject jObject = new JSONObject();
            if (null != paramsMap) {
                try {
                    jObject.put("x", paramsMap.get("X"));
                    jObject.put("y", paramsMap.get("Y"));
                } catch (ClassCastException e) {
                    Logger.error("EventApiPlugin", "ClassCastException, " + paramsMap.get("X")
                            + ", " + paramsMap.get("Y") + " error:" + e.getMessage());
                } catch (JSONException e) {
                    Logger.error("EventApiPlugin", "JSONException, " + paramsMap.get("X") + ", "
                            + paramsMap.get("Y") + " error:" + e.getMessage());
                }
            }

            // Sent with a null third argument; the true below marks the event as handled.
            webviewWindow.sendJsonEvent("qbrowserTitleBarClick", jObject, null);
            return true;
        } else if (13 == type) {
            // options button clicked
            webviewWindow.sendEvent("qbrowserOptionsButtonClick", "", "");
            return true;
        } else if (4 == type) {
            // touch event
            if (null == paramsMap) {
                return false;
            }
            // Touch events need paramsMap. Its "event" entry is cast to MotionEvent, so any other
            // type stored there throws ClassCastException.
            MotionEvent event = (MotionEvent) (paramsMap.get("event"));
            WebViewUtils.TouchListener mListener = WebViewUtils.findTouchListener(webviewWindow);
            if (mListener != null) {
                mListener.onTouchEvent(event);
                // Even when a listener receives the touch, false is returned, so the event is not
                // reported as consumed here.
                return false;
            }
        }

        // Any other type, or a touch with no listener, is not handled.
        return false;
    }

    @Override
    public String getName() {
        return "event";
    }

    @Override
    public void onStart() {
    }

}
