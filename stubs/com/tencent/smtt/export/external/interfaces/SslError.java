/* Stand-in for the X5 web core (com.tencent.smtt, the maker's, not served): hands everything on to Android's own WebView, cookie manager and clients. */
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();

    String getUrl();
}
