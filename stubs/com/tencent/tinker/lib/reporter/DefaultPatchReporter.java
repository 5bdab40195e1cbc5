/* Stand-in for Tinker's patch reporter (Tinker lib not used here): a failed install is logged. */
package com.tencent.tinker.lib.reporter;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

public class DefaultPatchReporter {
    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    public void onPatchException(File patchFile, Throwable e) {
        TinkerLog.printErrStackTrace("Tinker.DefaultPatchReporter", e, "onPatchException, file=%s", patchFile);
    }
}
