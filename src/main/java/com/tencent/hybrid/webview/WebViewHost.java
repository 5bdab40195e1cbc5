/*
 * Supplies host-side values for a web view, such as built urls, app id, token, user agent and
 * network type.
 */
package com.tencent.hybrid.webview;

import android.os.Bundle;

public interface WebViewHost {

	String buildUrl(Boolean openSafe, Bundle b);

	boolean isSupported(String str);

	String getAppId();

	String getToken();

	boolean isEnabled();

	String getUserAgent(boolean x5Core, Bundle extras);

	String getUserAgent();

	boolean isSonicUrl(String url);

	String getNetworkType();

}
