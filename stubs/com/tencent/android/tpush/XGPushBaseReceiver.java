/* Stand-in for the XG/TPNS push SDK (the maker's, not served): there is no push service here. Registration fails with a message, account calls are kept locally, and a broadcast to the receiver is handed to its callbacks as the SDK would. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions are handled here; the SDK also delivers register, tag, account
        // and shown-notification results to the matching callbacks.
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            XGPushTextMessage message = new XGPushTextMessage();
            message.title = intent.getStringExtra("title");
            message.content = intent.getStringExtra("content");
            message.customContent = intent.getStringExtra("custom_content");
            onTextMessage(context, message);
        } else if (ACTION_FEEDBACK.equals(action)) {
            XGPushClickedResult result = new XGPushClickedResult();
            result.actionType = intent.getLongExtra("action", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
            result.msgId = intent.getLongExtra("msgId", 0);
            result.activityName = intent.getStringExtra("activity");
            result.customContent = intent.getStringExtra("custom_content");
            onNotificationClickedResult(context, result);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onSetAccountResult(Context context, int errorCode, String operateName);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String operateName);
}
