/*
 * Static entry point that returns a new QQ or Qzone factory on each call and gives package code
 * the app runtime's QQ SDK object. QQShareHandler is the package-private contract through which a
 * builder's share reaches its factory.
 */
package com.tencent.share.qq;

import android.app.Activity;

import com.tencent.kapu.KapuApp;
import com.tencent.share.ShareException;
import com.tencent.tauth.Tencent;

public class QQShareSdk {

    public static QQShareFactory factory() {
        return new QQShareFactoryImpl();
    }

    public static QzoneShareFactory qzoneFactory() {
        return new QzoneShareImpl();
    }

    static Tencent tencentApi() {
        return KapuApp.getAppRuntime().getTencent();
    }

    interface QQShareHandler {

        boolean handle(Activity activity, QQShareBase builder, QQUiListener listener) throws ShareException;

    }
}
