/* Stand-in for the XG/TPNS push SDK (the maker's, not served): there is no push service here. Registration fails with a message, account calls are kept locally, and a broadcast to the receiver is handed to its callbacks as the SDK would. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean sDebug;

    /**
     * Ignored by this stub; the SDK applies this setting.
     */
    public static void enablePullUpOtherApp(Context context, boolean enable) {
    }

    public static void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }
}
