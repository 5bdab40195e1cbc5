/* Stand-in for VasSonic (com.tencent.sonic, the maker's, not served): sessions cache nothing, so every page loads straight through the web view. */
package com.tencent.sonic.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class SonicRuntime {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SonicRuntime(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void postTaskToMainThread(Runnable task, long delayMillis) {
        mMainHandler.postDelayed(task, delayMillis);
    }

    public abstract void log(String tag, int level, String message);

    public abstract String getCookie(String url);

    public abstract boolean setCookie(String url, List<String> cookies);

    public abstract String getUserAgent();

    public abstract String getCurrentUserAccount();

    public abstract boolean isSonicUrl(String url);

    public abstract Object createWebResourceResponse(String mimeType, String encoding, InputStream data,
                                                     Map<String, String> headers);

    public abstract boolean isNetworkValid();

    public abstract void postTaskToThread(Runnable task, long delayMillis);

    public abstract void notifyError(SonicSessionClient client, String url, int code);

    public abstract void showToast(CharSequence text, int duration);
}
