/* Stand-in for Tinker's patch retry switch (Tinker lib not used here): keeps whether a failed patch may be retried. */
package com.tencent.tinker.lib.util;

import android.content.Context;

public class UpgradePatchRetry {
    private static UpgradePatchRetry instance;
    private boolean retryEnable;

    /**
     * Here the context is ignored and the flag is kept only in memory, while Tinker keeps its
     * retry state in a file.
     */
    public static synchronized UpgradePatchRetry getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradePatchRetry();
        }
        return instance;
    }

    public void setRetryEnable(boolean enable) {
        retryEnable = enable;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }
}
