/*
 * Answers the hybrid host's questions from app state. The URL to open comes from the launch
 * bundle, the app id is the package name, the token comes from AccountManager and the network type
 * from NetworkUtil. The user agent is the system default plus the app's own suffix. isSonicUrl
 * delegates to isSupported, so both follow one rule.
 */
package com.tencent.kapu.webview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tencent.common.BaseApplication;
import com.tencent.hybrid.webview.WebViewHost;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.util.net.NetworkUtil;

/** The app's settings for its web pages: user agent, network type and login. */
public class WebViewConfig implements WebViewHost {
    @Override
    public String buildUrl(Boolean openSafe, Bundle b) {
        // A missing bundle and a missing "url" key both give an empty string, never null; openSafe
        // is not consulted.
        return b == null ? "" : b.getString("url", "");
    }

    /** Only http(s) pages that ask for it ("sonic=1") use the Sonic session. */
    @Override
    public boolean isSupported(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return uri.isHierarchical() && ("http".equals(scheme) || "https".equals(scheme))
                && "1".equals(uri.getQueryParameter("sonic"));
    }

    @Override
    public String getAppId() {
        return BaseApplication.getContext().getPackageName();
    }

    @Override
    public String getToken() {
        return AccountManager.getInstance().getToken();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getUserAgent(boolean x5Core, Bundle extras) {
        // x5Core and extras are ignored, so every caller and the no-argument overload get the same
        // string.
        return WebSettings.getDefaultUserAgent(BaseApplication.getContext()) + ProfileNavigator.getUserAgentSuffix();
    }

    @Override
    public String getUserAgent() {
        return getUserAgent(false, null);
    }

    @Override
    public boolean isSonicUrl(String url) {
        return isSupported(url);
    }

    /** "" when there is no network. */
    @Override
    public String getNetworkType() {
        // Wifi is only checked once a network is available; any connected type other than wifi
        // reports "mobile".
        return NetworkUtil.isNetworkAvailable() ? (NetworkUtil.isWifi() ? "wifi" : "mobile") : "";
    }
}
