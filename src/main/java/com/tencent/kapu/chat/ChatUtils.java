/*
 * Static helpers for chat screens. They build session argument bundles, turn send error codes into
 * a toast and a state code, read text or a custom payload from a message, trim strings and report
 * analytics events. Every report overload funnels into the String reportEventDetail, which drops
 * empty fields before a single report call.
 */
package com.tencent.kapu.chat;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSPlainMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.util.net.NetworkUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import proto.ChatProto;

public class ChatUtils {
    private static boolean sEnabled = true;

    /**
     * Uses the bundle keys session_type and session_id; createArgsWithPage uses the same keys and
     * adds session_is_second_page.
     */
    public static Bundle createArgs(int scope, String sid) {
        Bundle args = new Bundle();
        args.putInt("session_type", scope);
        args.putString("session_id", sid);
        return args;
    }

    public static Bundle createArgsWithPage(int scope, String sid, boolean isSecondPage) {
        Bundle args = new Bundle();
        args.putInt("session_type", scope);
        args.putString("session_id", sid);
        args.putBoolean("session_is_second_page", isSecondPage);
        return args;
    }

    /**
     * Returns 3 by default, 1 for error -1017, and 2 only when no code matched and the network is
     * down. Codes are tested first, so a known code keeps its own message even offline. Error
     * 10111 gets the complaint text only in a one-to-one session; otherwise it falls through to
     * the network check. Error -1017 still toasts the generic send error.
     */
    public static int handleSendError(Context context, HMSSession.Type sessionType, int error) {
        Resources res = context.getResources();
        String msg = res.getString(R.string.chat_message_send_error);
        int state = 3;
        if (error == -1017) {
            state = 1;
        } else if (error == -10106) {
            msg = res.getString(R.string.chat_ban_message);
        } else if (error == -10105) {
            msg = res.getString(R.string.chat_room_stranger);
        } else if (error == 10111 && sessionType == HMSSession.Type.C2C) {
            msg = res.getString(R.string.chat_complaint_tips_c2c);
        } else if (!NetworkUtil.isNetworkAvailable()) {
            msg = context.getResources().getString(R.string.tips_network_world_none);
            state = 2;
        }

        if (!TextUtils.isEmpty(msg)) {
            showToastInMain(context, 1, msg);
        }

        return state;
    }

    /**
     * Shows the no-network toast directly, without posting to the main handler the way
     * showToastInMain does.
     */
    public static void showNetworkTipIfNone(Context context) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.makeTextResource(context, 1, R.string.tips_network_world_none, 1).showToast();
        }
    }

    /**
     * Posts to the main handler so it can be called from any thread. A null context is only
     * logged, when the posted task runs.
     */
    public static void showToastInMain(final Context context, final int level, final String msg) {
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Logger.error("ChatUtils", 1, "showToastInMain error context");
                } else {
                    ToastHelper.makeText(context, level, msg, 1).setMultiLine().showToast();
                }
            }
        });
    }

    /**
     * A null session throws, since getType is called on it directly.
     */
    public static boolean isC2C(HMSSession session) {
        return session.getType() == HMSSession.Type.C2C;
    }

    /** The text of a plain message; other messages have none. */
    public static String getText(HMSMessage message) {
        return message instanceof HMSPlainMessage ? ((HMSPlainMessage) message).getText() : "";
    }

    /**
     * Process-wide flag that stays true until setEnabled changes it.
     */
    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * Resolves the page id from the chat's session type; a null chat gives a null page id.
     */
    public static void reportEvent(BaseChatPie session, String action, String elementId, String operateObjectId, String operateObjectStatus, String returnValue, String ext1, String ext2) {
        reportEvent(getPageId(session), action, elementId, operateObjectId, operateObjectStatus, returnValue, ext1, ext2);
    }

    /**
     * Here itemName comes before action, but in the String overload it comes after action; the
     * call passes them in that overload's order.
     */
    public static void reportEventDetail(BaseChatPie session, String itemName, String action, String elementId, String operateObjectId, String operateObjectStatus, String returnValue, String ext1, String ext2) {
        reportEventDetail(getPageId(session), action, itemName, elementId, operateObjectId, operateObjectStatus, returnValue, ext1, ext2);
    }

    public static void reportEvent(String pageId, String action, String elementId, String operateObjectId, String operateObjectStatus, String returnValue, String ext1, String ext2) {
        reportEventDetail(pageId, action, null, elementId, operateObjectId, operateObjectStatus, returnValue, ext1, ext2);
    }

    /**
     * bizID1 is always "chat", and pageID is always put, even when null. Every other field is
     * added only when non-empty. elementId is sent under fromPage and itemName under elementID.
     * E.g. action "send" with all else null yields only bizID1, pageID and operateID.
     */
    public static void reportEventDetail(String pageId, String action, String itemName, String elementId, String operateObjectId, String operateObjectStatus, String returnValue, String ext1, String ext2) {
        Map<String, String> map = new HashMap();
        map.put("bizID1", "chat");
        map.put("pageID", pageId);
        if (!TextUtils.isEmpty(elementId)) {
            map.put("fromPage", elementId);
        }

        if (!TextUtils.isEmpty(action)) {
            map.put("operateID", action);
        }

        if (!TextUtils.isEmpty(itemName)) {
            map.put("elementID", itemName);
        }

        if (!TextUtils.isEmpty(operateObjectId)) {
            map.put("operateObjectID", operateObjectId);
        }

        if (!TextUtils.isEmpty(operateObjectStatus)) {
            map.put("operateObjectStatus", operateObjectStatus);
        }

        if (!TextUtils.isEmpty(returnValue)) {
            map.put("returnValue", returnValue);
        }

        if (!TextUtils.isEmpty(ext1)) {
            map.put("ext1", ext1);
        }

        if (!TextUtils.isEmpty(ext2)) {
            map.put("ext2", ext2);
        }

        ReportUtils.report(10003, "CommEvent", map);
    }

    public static String getPageId(BaseChatPie session) {
        if (session == null) {
            return null;
        }
        return getPageIdByType(session.sessionType);
    }

    /**
     * CHAT_ROOM maps to groupChatPage and C2C to privateChatPage; any other type, or null, gives
     * null.
     */
    public static String getPageIdByType(HMSSession.Type type) {
        if (type == HMSSession.Type.CHAT_ROOM) {
            return "groupChatPage";
        } else {
            return type == HMSSession.Type.C2C ? "privateChatPage" : null;
        }
    }

    /**
     * A null string throws, since toCharArray is called on it directly.
     */
    public static String trimString(String string) {
        return trimChars(string.toCharArray());
    }

    // strips trailing whitespace and control characters
    public static String trimChars(char[] chars) {
        int i;
        // Walks back from the end while characters are at or below the space code. E.g. "ab \n"
        // stops at i = 2 and returns "ab"; an all-blank or empty array gives "".
        for (i = chars.length; i > 0 && chars[i - 1] <= 32; --i) {
            ;
        }

        return i < chars.length ? (new String(chars)).substring(0, i) : new String(chars);
    }

    /**
     * Returns the payload only for a plain message whose payload is a ChatProto.HMSMessageBuilder;
     * any other payload or message type gives null.
     */
    public static ChatProto.HMSMessageBuilder getCustomPayload(HMSMessage message) {
        if (message instanceof HMSPlainMessage) {
            HMSPlainMessage plain = (HMSPlainMessage) message;
            if (plain.getPayload() instanceof ChatProto.HMSMessageBuilder) {
                return (ChatProto.HMSMessageBuilder) plain.getPayload();
            }
        }

        return null;
    }
}
