/* Stand-in for Tinker's result service (Tinker lib not used here): receives the result of each patch; the patch takes effect on the next start. */
package com.tencent.tinker.lib.service;

import com.tencent.tinker.lib.util.TinkerLog;

public class DefaultTinkerResultService {
    /**
     * This only logs. Tinker's service also deletes the raw patch file after a successful patch.
     */
    public void onPatchResult(PatchResult result) {
        TinkerLog.i("Tinker.DefaultTinkerResultService", "onPatchResult %s", result);
    }
}
