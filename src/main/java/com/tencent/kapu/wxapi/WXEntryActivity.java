/*
 * Shows nothing: each launch from WeChat, whether a fresh start or onNewIntent on an existing
 * instance, copies the incoming extras into a broadcast and finishes at once.
 */
package com.tencent.kapu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat answers a login or share request by starting this activity (the package's
 * wxapi.WXEntryActivity). The answer is handed on, unchanged, to the receivers of
 * ACTION_WECHAT_RESPONSE (WeChatService, the share client), which read it with IWXAPI.handleIntent.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handOn(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handOn(intent);
        finish();
    }

    private void handOn(Intent intent) {
        // setPackage keeps the broadcast inside this app, and the permission limits delivery to
        // receivers that hold it. An intent without extras still sends an empty answer.
        Intent answer = new Intent("com.tencent.kapu.action.ACTION_WECHAT_RESPONSE");
        answer.setPackage(getPackageName());
        if (intent != null && intent.getExtras() != null) {
            answer.putExtras(intent.getExtras());
        }
        sendBroadcast(answer, "com.tencent.kapu.permission.pushnotify");
    }
}
