/* Stand-in for the X5 web core (com.tencent.smtt, the maker's, not served): hands everything on to Android's own WebView, cookie manager and clients. */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** The system core is the only core here. */
    public static void forceSysWebView() {
    }

    /**
     * Both callbacks run at once on the calling thread in this stub, always with false; the X5 SDK
     * loads its core in the background, calls back later and passes true once its own core is in
     * use.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
