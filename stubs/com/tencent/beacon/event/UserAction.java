/* Stand-in for the beacon event-reporting SDK (not served): events are logged to logcat, nothing is sent. */
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UserAction {
    private static String sAppKey;
    private static String sUserId;

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void initUserAction(Context context) {
    }

    /** Switches the SDK's own debug log; the events are logged either way. */
    public static void setLogAble(boolean logAble, boolean realTime) {
    }

    public static void setUserID(String userId) {
        sUserId = userId;
    }

    public static boolean onUserAction(String eventCode, boolean success, long elapse, long size,
                                       Map<String, String> params, boolean realTime, boolean immediately) {
        Log.i("UserAction", sAppKey + " " + sUserId + " " + eventCode + " " + params);
        return true;
    }
}
