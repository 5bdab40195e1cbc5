/* Stand-in for the X5 web core (com.tencent.smtt, the maker's, not served): hands everything on to Android's own WebView, cookie manager and clients. */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean isRedirect();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
