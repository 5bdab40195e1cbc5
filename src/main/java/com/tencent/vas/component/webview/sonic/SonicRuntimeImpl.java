/*
 * Supplies the Sonic engine with its platform services. Logging goes through WebLog, and cookies
 * go through HybridFacade and the X5 CookieManager. User agent, account and network state come
 * from the hybrid configuration. Background tasks run on the HybridFacade executor, and toasts
 * show on the runtime context.
 */
package com.tencent.vas.component.webview.sonic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.hybrid.HybridFacade;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.sonic.core.SonicRuntime;
import com.tencent.sonic.core.SonicSessionClient;
import com.tencent.vas.component.webview.WebLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void log(String tag, int level, String message) {
        // Android log levels are matched to WebLog helpers; any level other than ERROR, DEBUG and
        // INFO, such as VERBOSE or WARN, falls through to WebLog.error.
        switch (level) {
            case Log.ERROR:
                WebLog.warn(tag, message);
                break;
            case Log.DEBUG:
                WebLog.info(tag, message);
                break;
            case Log.INFO:
                WebLog.debug(tag, message);
                break;
            default:
                WebLog.error(tag, message);
                break;
        }
    }

    @Override
    public String getCookie(String serviceName) {
        return HybridFacade.getCacheConfig().getCookie(serviceName);
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        boolean success = false;

        // An empty URL or a null list returns false without touching cookie storage; otherwise all
        // cookies are stored under that single URL key.
        if (!TextUtils.isEmpty(url) && null != cookies) {
            Map<String, String[]> cookieMap = new HashMap<String, String[]>();
            cookieMap.put(url, cookies.toArray(new String[cookies.size()]));

            try {
                // The sync manager is created before getInstance is used, and the sync pushes the
                // new cookies to storage; any exception is logged at ERROR level and the method
                // returns false.
                CookieSyncManager.createInstance(super.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookies(cookieMap);
                CookieSyncManager.getInstance().sync();
                success = true;
            } catch (Exception e) {
                log("SonicImpl_Runtime", Log.ERROR, "setCookie error:" + e.getMessage());
            }
        }
        return success;
    }

    @Override
    public String getUserAgent() {
        return HybridFacade.getConfig().getUserAgent();
    }

    @Override
    public String getCurrentUserAccount() {
        return String.valueOf(HybridFacade.getCacheConfig().getAccount());
    }

    @Override
    public boolean isSonicUrl(String url) {
        return HybridFacade.getConfig().isSonicUrl(url);
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        return new WebResourceResponse(mimeType, encoding, data);
    }

    @Override
    public boolean isNetworkValid() {
        // Only an empty or null network type counts as no network.
        String cookie = HybridFacade.getConfig().getNetworkType();
        return !TextUtils.isEmpty(cookie);
    }

    @Override
    public void postTaskToThread(final Runnable task, long delayMillis) {
        // A non-zero delay is waited out on the main thread before the task goes to the executor;
        // a zero delay hands it over at once.
        if (0 != delayMillis) {
            postTaskToMainThread(new Runnable() {
                @Override
                public void run() {
                    HybridFacade.getExecutor().execute(task, 5);
                }
            }, delayMillis);
        } else {
            HybridFacade.getExecutor().execute(task, 5);
        }
    }

    @Override
    public void notifyError(SonicSessionClient sessionClient, String url, int code) {
        // With an empty URL nothing is logged; otherwise only the code is logged, for example -1
        // as the text -1.
        if (!TextUtils.isEmpty(url)) {
            log("SonicImpl_Runtime", Log.ERROR,
                    "" + code);
        }
    }

    @Override
    public void showToast(CharSequence text, int duration) {
        Toast.makeText(super.getContext(), text, duration).show();
    }
}
