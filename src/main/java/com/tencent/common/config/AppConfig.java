/*
 * As compile-time String constants, these values are inlined into every class that reads them, so
 * changing one needs those classes rebuilt.
 */
package com.tencent.common.config;

/**
 * Application ids handed to the WeChat and payment SDKs, and the state tag of WeChat login.
 */
public class AppConfig {
    public static final String WECHAT_APP_ID = "wx0000000000000000";
    public static final String WECHAT_LOGIN_STATE = "kapu_wechat_login";
    public static final String APP_ID = "0000000000";
}
