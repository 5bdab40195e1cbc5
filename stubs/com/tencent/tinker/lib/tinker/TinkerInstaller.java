/* Stand-in for Tinker's installer (Tinker lib not used here): sets up the Tinker instance with the app's reporters, listener, result service and patcher. */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.util.TinkerLog;

public class TinkerInstaller {
    public static Tinker install(ApplicationLike applicationLike, DefaultLoadReporter loadReporter, DefaultPatchReporter patchReporter,
                                 DefaultPatchListener listener, Class<? extends DefaultTinkerResultService> resultServiceClass,
                                 UpgradePatch upgradePatch) {
        // The delegate's result intent is ignored here, while Tinker's install reads the loader's
        // result from it.
        return Tinker.install(applicationLike.getApplication(), loadReporter, patchReporter, listener, resultServiceClass, upgradePatch);
    }

    public static void setLogIml(TinkerLog.TinkerLogImp imp) {
        TinkerLog.setTinkerLogImp(imp);
    }
}
