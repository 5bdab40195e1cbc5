/* Stand-in for the WNS base library's WnsAppInfo (private library of the maker): the app's name. */
package com.tencent.base;

public class WnsAppInfo {
    private final String appName;

    public WnsAppInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
