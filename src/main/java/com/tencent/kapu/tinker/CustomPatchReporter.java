/*
 * Replaces Tinker's patch reporter so that an exception while applying a patch is logged, with the
 * patch file and its formatted stack trace, before the default reporter handles it.
 */
package com.tencent.kapu.tinker;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

/**
 * Logs a failed patch install with its innermost stack trace before Tinker's default handling.
 */
public class CustomPatchReporter extends DefaultPatchReporter {
    public CustomPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchException(File patchFile, Throwable e) {
        TinkerLog.e("Tinker.CustomPatchReporter", "onPatchException, file=%s, %s", patchFile, TinkerEnvUtil.formatStackTrace(e));
        super.onPatchException(patchFile, e);
    }
}
