/* Stand-in for VasSonic (com.tencent.sonic, the maker's, not served): sessions cache nothing, so every page loads straight through the web view. */
package com.tencent.sonic.core;

public class SonicSession {
    private final String mUrl;
    private SonicSessionClient mClient;

    public SonicSession(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void bindClient(SonicSessionClient client) {
        mClient = client;
        client.session = this;
    }

    /** Nothing is cached: the web view fetches the resource itself. */
    public Object onClientRequestResource(String url) {
        return null;
    }

    public void destroy() {
        mClient = null;
    }
}
