/*
 * Replaces Tinker's load reporter so that every patch load failure is first written to Tinker's
 * log, with its error code and formatted stack trace, and then handled as by default.
 */
package com.tencent.kapu.tinker;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Logs a failed patch load with its innermost stack trace before Tinker's default handling.
 */
public class CustomLoadReporter extends DefaultLoadReporter {
    public CustomLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
        TinkerLog.e("Tinker.CustomLoadReporter", "onLoadException, errorCode=%d, %s", errorCode, TinkerEnvUtil.formatStackTrace(e));
        super.onLoadException(e, errorCode);
    }
}
