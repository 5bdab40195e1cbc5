package com.tencent.connect.auth;

/** Stand-in for the QQ open SDK (the maker's sign-in service): the app's token holder. */
public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
