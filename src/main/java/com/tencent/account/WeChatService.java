/*
 * Starts WeChat authorization and routes WeChat's response broadcasts to a caller-supplied
 * handler. The constructor creates the API client, registers this receiver for the response action
 * and registers the app id. login sends an auth request, and each matching broadcast is handed to
 * the API together with whatever handler is set at that moment. Call setEventHandler before
 * responses arrive and unregister when the activity is finished with it.
 */
package com.tencent.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.common.config.AppConfig;
import com.tencent.common.log.Logger;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录服务，接收微信回调广播并交给微信SDK处理
 */
public class WeChatService extends BroadcastReceiver{

    private Activity activity;
    private IWXAPI api;
    private IWXAPIEventHandler eventHandler;

    public WeChatService(Activity activity){
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(this.activity, AppConfig.WECHAT_APP_ID, true);
        // Only senders holding the pushnotify permission can deliver the response broadcast to
        // this receiver.
        activity.registerReceiver(this, new IntentFilter("com.tencent.kapu.action.ACTION_WECHAT_RESPONSE"), "com.tencent.kapu.permission.pushnotify", null);
        api.registerApp(AppConfig.WECHAT_APP_ID);
    }

    public void login(){
        if (!api.isWXAppInstalled()) {
            ToastHelper.makeInfoText(activity.getApplicationContext(), "请先安装微信应用", 0).showToast();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AppConfig.WECHAT_LOGIN_STATE;
        // The current millisecond time keeps transaction ids distinct between successive login
        // requests.
        req.transaction = "login" + System.currentTimeMillis();
        api.sendReq(req);
    }

    public boolean isWeChatInstalled(){
        return api.isWXAppInstalled();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.isDebugEnabled()) {
            Logger.log("wxlogin", 2, "onReceive");
        }
        // The handler is read at receive time, so it is null here if setEventHandler was never
        // called.
        api.handleIntent(intent, eventHandler);
    }

    public void setEventHandler(IWXAPIEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Pairs with the constructor's registration; Android throws if this receiver is unregistered
     * twice.
     */
    public void unregister(){
        activity.unregisterReceiver(this);
    }
}
