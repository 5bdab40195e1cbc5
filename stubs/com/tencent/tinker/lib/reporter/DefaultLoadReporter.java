/* Stand-in for Tinker's load reporter (Tinker lib not used here): a failed load is logged. */
package com.tencent.tinker.lib.reporter;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

public class DefaultLoadReporter {
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    public void onLoadException(Throwable e, int errorCode) {
        TinkerLog.printErrStackTrace("Tinker.DefaultLoadReporter", e, "onLoadException, errorCode=%d", errorCode);
    }
}
