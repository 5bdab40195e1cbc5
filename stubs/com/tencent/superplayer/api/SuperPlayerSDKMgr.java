/* Stand-in for the live video player SDK (a renderer, not served): it decodes nothing; a player opened on a url reports itself prepared and playing, so the app's player code runs. */
package com.tencent.superplayer.api;

import android.content.Context;

public class SuperPlayerSDKMgr {
    public interface ILogListener {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int i(String tag, String msg);

        int w(String tag, String msg);

        int e(String tag, String msg);
    }

    static ILogListener sLogListener;

    /**
     * This does nothing; appId and logPath are ignored.
     */
    public static void initSDK(Context context, int appId, String logPath) {
    }

    public static void setOnLogListener(ILogListener listener) {
        sLogListener = listener;
    }
}
