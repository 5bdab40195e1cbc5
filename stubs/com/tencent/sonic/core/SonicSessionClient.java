/* Stand-in for VasSonic (com.tencent.sonic, the maker's, not served): sessions cache nothing, so every page loads straight through the web view. */
package com.tencent.sonic.core;

import android.os.Bundle;

import java.util.HashMap;

public abstract class SonicSessionClient {
    SonicSession session;

    public abstract void loadUrl(String url, Bundle headers);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding,
                                                      String historyUrl, HashMap<String, String> headers);

    public Object requestResource(String url) {
        return session != null ? session.onClientRequestResource(url) : null;
    }
}
