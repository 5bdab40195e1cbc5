/*
 * Starts QQ login through the app-wide Tencent instance, passing the stored activity, the "all"
 * scope and the caller's listener for the result.
 */
package com.tencent.account;

import android.app.Activity;

import com.tencent.kapu.KapuApp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ登录，直接调用QQ SDK
 */
public class QqLogin {

    private String scope ="all";
    private IUiListener listener;
    private Activity activity;

    public QqLogin(Activity context, IUiListener iUiListener){
        this.listener = iUiListener;
        this.activity = context;
    }

    public void login(){
        Tencent mTencent= KapuApp.getAppRuntime().getTencent();
        // With no Tencent instance from the runtime, login does nothing and the listener never
        // hears back.
        if (mTencent != null){
            mTencent.login(activity, scope, listener);
        }
    }

}
