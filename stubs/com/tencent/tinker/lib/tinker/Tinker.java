/*
 * Stand-in for Tinker (Tinker lib not used here): no patched code is ever loaded into this process.
 * A received patch goes through the listener's checks, is installed by UpgradePatch into the patch
 * folder on a thread of its own, and its result reaches the result service.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class Tinker {
    private static Tinker instance;
    private final Context context;
    private DefaultLoadReporter loadReporter;
    private DefaultPatchReporter patchReporter;
    private DefaultPatchListener listener;
    private Class<? extends DefaultTinkerResultService> resultServiceClass = DefaultTinkerResultService.class;
    private UpgradePatch upgradePatch = new UpgradePatch();

    private Tinker(Context context) {
        this.context = context;
        this.loadReporter = new DefaultLoadReporter(context);
        this.patchReporter = new DefaultPatchReporter(context);
        this.listener = new DefaultPatchListener(context);
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) {
            instance = new Tinker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    static synchronized Tinker install(Context context, DefaultLoadReporter loadReporter, DefaultPatchReporter patchReporter,
                                       DefaultPatchListener listener, Class<? extends DefaultTinkerResultService> resultServiceClass,
                                       UpgradePatch upgradePatch) {
        Tinker tinker = with(context);
        tinker.loadReporter = loadReporter;
        tinker.patchReporter = patchReporter;
        tinker.listener = listener;
        tinker.resultServiceClass = resultServiceClass;
        tinker.upgradePatch = upgradePatch;
        return tinker;
    }

    /**
     * This is always true here, while Tinker works this out from the tinker flags given at
     * install.
     */
    public boolean isTinkerEnabled() {
        return true;
    }

    /**
     * This is always false here, because no patch is ever loaded. Tinker's returns true once its
     * loader has loaded a patch at start.
     */
    public boolean isTinkerLoaded() {
        return false;
    }

    public TinkerLoadResult getTinkerLoadResultIfPresent() {
        return null;
    }

    public DefaultLoadReporter getLoadReporter() {
        return loadReporter;
    }

    public DefaultPatchReporter getPatchReporter() {
        return patchReporter;
    }

    public DefaultPatchListener getPatchListener() {
        return listener;
    }

    /**
     * This folder is under getFilesDir here, while Tinker keeps its patch folder in the app's data
     * directory.
     */
    public File getPatchDirectory() {
        return new File(context.getFilesDir(), "tinker");
    }

    public void cleanPatch() {
        deleteAll(getPatchDirectory());
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Installs a checked patch and hands the result to the result service. */
    public void startPatch(final String path) {
        new Thread("tinker_patch") {
            @Override
            public void run() {
                PatchResult result = new PatchResult();
                long begin = System.currentTimeMillis();
                result.rawPatchFilePath = path;
                result.patchVersion = SharePatchFileUtil.getMD5(new File(path));
                result.isSuccess = upgradePatch.tryPatch(context, path, result);
                result.costTime = System.currentTimeMillis() - begin;
                try {
                    resultServiceClass.newInstance().onPatchResult(result);
                } catch (Exception e) {
                    TinkerLog.printErrStackTrace("Tinker.Tinker", e, "result service failed");
                }
            }
        }.start();
    }
}
