/* Stand-in for Tinker's service helpers (Tinker lib not used here): tells the patch process by its name. */
package com.tencent.tinker.lib.util;

import android.content.Context;

import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

public class TinkerServiceInternals {
    public static boolean isInTinkerPatchServiceProcess(Context context) {
        String name = ShareTinkerInternals.getProcessName(context);
        // This goes by the ":patch" suffix alone, while Tinker checks against its patch service's
        // process name.
        return name != null && name.endsWith(":patch");
    }
}
