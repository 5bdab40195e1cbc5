/* Stand-in for the X5 web core (com.tencent.smtt, the maker's, not served): hands everything on to Android's own WebView, cookie manager and clients. */
package com.tencent.smtt.sdk;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    private static android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }

    public void setCookies(java.util.Map<String, String[]> cookies) {
        for (java.util.Map.Entry<String, String[]> e : cookies.entrySet()) {
            for (String value : e.getValue()) {
                system().setCookie(e.getKey(), value);
            }
        }
    }

    public String getCookie(String url) {
        return system().getCookie(url);
    }

    public boolean hasCookies() {
        return system().hasCookies();
    }

    public void removeAllCookie() {
        system().removeAllCookies(null);
    }

    public void removeSessionCookie() {
        system().removeSessionCookies(null);
    }

    public void flush() {
        system().flush();
    }
}
