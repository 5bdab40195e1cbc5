/*
 * Receives push service broadcasts and turns them into in-app actions and reports. Most result
 * callbacks only log when debug logging is on. Text messages carry an encoded PushMessage in their
 * custom content, which is decoded, parsed and handed to the WNS push dispatcher. Shown and
 * clicked notifications are both reported with a page type taken from the target activity name. A
 * click opens the scheme in the custom content JSON, or the home page if there is none.
 */
package com.tencent.kapu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.common.log.Logger;
import com.tencent.util.AppEnvironment;
import com.tencent.util.TextCodec;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.wnspush.WnsPushManager;

import org.json.JSONObject;

import push.PushProto.PushMessage;

public class XinGePushOpt extends XGPushBaseReceiver {

    /**
     * Log tag for every message from this receiver.
     */
    private final String logTag = "XinGePushOpt";

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onRegisterResult i:" + i + " xgPushRegisterResult:" + xgPushRegisterResult);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onUnregisterResult i:" + i);
        }
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onSetTagResult i:" + i + " s:" + s);
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onDeleteTagResult i:" + i + " s:" + s);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onTextMessage " + xgPushTextMessage);
        }

        // Messages without custom content are ignored.
        if (xgPushTextMessage != null && !TextUtils.isEmpty(xgPushTextMessage.getCustomContent())) {
            try {
                // Decoding yields the raw protobuf bytes; null or empty output is skipped before
                // parsing.
                byte[] b = TextCodec.decode(xgPushTextMessage.getCustomContent(), 0);
                if (b != null && b.length > 0) {
                    PushMessage pushMessage = PushMessage.parseFrom(b);
                    if (pushMessage != null) {
                        WnsPushManager.getInstance().dispatch(pushMessage);
                    }
                }
            } catch (Throwable t) {
                Logger.error(logTag, 2, "onTextMessage error:" + t);
            }
        }
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onNotifactionClickedResult " + xgPushClickedResult);
        }

        // 判断是否是“通知被点击”
        if (xgPushClickedResult.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            String pageType = "";
            String activityName = xgPushClickedResult.getActivityName();
            // Names are checked in order: "message_board" gives "1" and "moodDetail" gives "3", so
            // a name containing both gets "1". Any other name leaves the page type empty.
            if (!TextUtils.isEmpty(activityName)) {
                if (activityName.contains("message_board")) {
                    pageType = "1";
                } else if (activityName.contains("moodDetail")) {
                    pageType = "3";
                }
            }
            // The click report passes the message id and "0" where the arrival report passes null.
            ReportUtils.reportCommEvent("basicFunction", null, "pigeonPage", null, "clickNews",
                    null, pageType, String.valueOf(xgPushClickedResult.getMsgId()), null, "0", null, null);

            String customContent = xgPushClickedResult.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                try {
                    // optString returns an empty string when the key is absent, so a payload
                    // without "openScheme" reaches the home page fallback.
                    String openScheme = new JSONObject(customContent).optString("openScheme");
                    if (!TextUtils.isEmpty(openScheme)) {
                        Logger.debug(logTag, 2, "onNotifactionClickedResult openScheme:" + openScheme);
                        Uri uri = Uri.parse(openScheme);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // A new task is required because the receiver's context is not an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Restricting the intent to this app's package keeps the scheme from
                        // resolving to another app.
                        intent.setPackage(AppEnvironment.getInstance().getPackageName());
                        context.startActivity(intent);
                        // Returning skips the home page fallback after a successful launch.
                        return;
                    }
                } catch (Throwable t) {
                    Logger.error(logTag, 1, "onNotifactionClickedResult error:" + t.getMessage());
                }
            }
            // Reached when the custom content is empty, has no scheme, or fails to parse or
            // launch.
            gotoMainPage(context);
        }
    }

    /**
     * Opens the home page through the app's own scheme.
     */
    public void gotoMainPage(Context context) {
        Logger.debug(logTag, 2, "onNotifactionClickedResult gotoMainPage");
        Uri uri = Uri.parse("cmshowidol://ui_openPage?pageName=home");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(AppEnvironment.getInstance().getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onNotifactionShowedResult " + xgPushShowedResult);
        }
        // Uses the same activity-name mapping as clicks: "message_board" gives "1", "moodDetail"
        // gives "3", anything else leaves it empty.
        String pageType = "";
        String activityName = xgPushShowedResult.getActivity();
        if (!TextUtils.isEmpty(activityName)) {
            if (activityName.contains("message_board")) {
                pageType = "1";
            } else if (activityName.contains("moodDetail")) {
                pageType = "3";
            }
        }
        ReportUtils.reportCommEvent("basicFunction", null, "pigeonPage", null, "arriveNews",
                null, pageType, String.valueOf(xgPushShowedResult.getMsgId()), null, null, null, null);

    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String operateName) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onSetAccountResult errorCode:" + errorCode + " operateName:" + operateName);
        }
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String operateName) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onDeleteAccountResult errorCode:" + errorCode + " operateName:" + operateName);
        }
    }
}
