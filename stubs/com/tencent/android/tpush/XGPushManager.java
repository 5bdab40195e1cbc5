/* Stand-in for the XG/TPNS push SDK (the maker's, not served): there is no push service here. Registration fails with a message, account calls are kept locally, and a broadcast to the receiver is handed to its callbacks as the SDK would. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static String sAccount;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        // Always fails here; the SDK registers the device and reports its token on success.
        if (callback != null) {
            callback.onFail(null, -1, "no push service");
        }
    }

    public static void bindAccount(Context context, String account) {
        sAccount = account;
    }

    public static void delAccount(Context context, String account) {
        if (account != null && account.equals(sAccount)) {
            sAccount = null;
        }
    }

}
