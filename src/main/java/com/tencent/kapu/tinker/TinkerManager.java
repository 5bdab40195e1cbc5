/*
 * Installs Tinker hot patching in the main or patch-service process, reads a server patch config,
 * downloads the matching patch zip, checks its MD5 and passes it to Tinker's patch listener.
 * Results are recorded in the "tinker_custom_config" SharedPreferences under keys built from
 * version code 90 and the patch MD5. Static state is shared by every method: the installed flag,
 * the stored ApplicationLike and pendingPatches, which maps a local zip path to its handler.
 * initTinker must run first, because the other methods dereference applicationLike, and
 * getInstalledTinker returns null until installTinker succeeds. PatchCleaner counts startups on
 * which a loaded patch has not been confirmed and removes the patch after three.
 */
package com.tencent.kapu.tinker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.rscdata.RscDownloader;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TinkerManager {

    /**
     * Set only after TinkerInstaller.install returns. A second install is therefore ignored, and
     * processes that skipped installation make getInstalledTinker return null.
     */
    private static volatile boolean installed = false;

    private static ApplicationLike applicationLike;
    /**
     * Keyed by PatchHandler.filePath, so a later PatchResult can be matched back to its handler
     * through rawPatchFilePath.
     */
    private static HashMap<String, PatchHandler> pendingPatches = new HashMap<String, PatchHandler>();

    public static void setApplicationLike(ApplicationLike app) {
        applicationLike = app;
    }

    /**
     * Dereferences applicationLike, so setApplicationLike must be called beforehand.
     */
    public static void setTinkerEnabled(boolean enable) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enable);
    }

    public static void installTinker(ApplicationLike app) {
        if (installed) {
            TinkerLog.w("Tinker.TinkerManager", "install tinker, but has installed, ignore");
            return;
        }
        // Tinker is installed only in the main process or the patch-service process; any other
        // process returns here with installed still false.
        if (!isMainProcess(app.getApplication()) && !isPatchProcess(app.getApplication())) {
            TinkerLog.w("Tinker.TinkerManager", "install tinker, but neither main nor patch process, ignore");
            return;
        }
        TinkerInstaller.install(app,
                new CustomLoadReporter(app.getApplication()),
                new CustomPatchReporter(app.getApplication()),
                new CustomPatchListener(app.getApplication()),
                CustomResultService.class,
                new UpgradePatch());
        installed = true;
    }
    public static boolean isMainProcess(Context context) {
        return ShareTinkerInternals.isInMainProcess(context);
    }

    public static boolean isPatchProcess(Context context) {
        return TinkerServiceInternals.isInTinkerPatchServiceProcess(context);
    }

    /**
     * The order matters: the app is stored before setTinkerEnabled and initNativeLibs read it, and
     * installation comes before checkToCleanPatch, which does nothing while Tinker is not
     * installed.
     */
    public static void initTinker(ApplicationLike app) {
        setApplicationLike(app);
        setTinkerEnabled(true);
        TinkerInstaller.setLogIml(new TinkerLogImpl());
        installTinker(app);
        initNativeLibs();
        PatchCleaner.checkToCleanPatch();
    }

    private static Tinker getInstalledTinker() {
        if (!installed) {
            return null;
        }
        return Tinker.with(applicationLike.getApplication());
    }

    private static void initNativeLibs() {
        TinkerLoadLibrary.installNavitveLibraryABI(applicationLike.getApplication(), "armeabi");
    }

    /**
     * The handler is registered before its path goes to the patch listener, so the MD5 can still
     * be recovered when the result arrives.
     */
    public static void onPatchResult(PatchHandler handler) {
        if (getInstalledTinker() == null) {
            TinkerLog.e("Tinker.TinkerManager", "startPatch from a process where tinker uninstalled: %s", ShareTinkerInternals.getProcessName(applicationLike.getApplication()));
            return ;
        }
        pendingPatches.put(handler.filePath, handler);
        Tinker.with(applicationLike.getApplication()).getPatchListener().onPatchReceived(handler.filePath);
    }

    /**
     * Tracks failures per patch MD5. For MD5 "ab12" the counter key is
     * "90_AB12_patch_failed_count". On failure the stored count goes 0→1, 1→2, then 2→3, which
     * reaches maxRetry, so the MD5 is also written under key "90". parsePatchJson treats that key
     * as already fetched and stops downloading the patch. On success the MD5 is written under "90"
     * and the counter is reset to 0.
     */
    public static void onPatchResult(PatchResult result) {
        Tinker t = getInstalledTinker();
        if (t == null) {
            TinkerLog.e("Tinker.TinkerManager", "onPatchResult from a process where tinker uninstalled: %s", ShareTinkerInternals.getProcessName(applicationLike.getApplication()));
            return ;
        }
        if (t.isTinkerEnabled()) {
            SharedPreferences sp = applicationLike.getApplication().getSharedPreferences("tinker_custom_config", Context.MODE_PRIVATE);
            // md5可能中间为空，需要前一次存储的值来获取
            String md5 = result.patchVersion;
            if (TextUtils.isEmpty(md5)) {
                PatchHandler handler = pendingPatches.get(result.rawPatchFilePath);
                if (handler != null) {
                    md5 = handler.md5;
                }
            }
            // If no MD5 can be found from the result or the pending handler, nothing is recorded.
            if (!TextUtils.isEmpty(md5)) {
                String key = 90 + "_" + md5.toUpperCase() + "_patch_failed_count";
                if (!result.isSuccess) {
                    int failedCount = sp.getInt(key, 0);
                    int maxRetry = 3;
                    if (failedCount + 1 >= maxRetry) {
                        sp.edit().putString(String.valueOf(90), md5).putInt(key, failedCount + 1).commit();
                    } else {
                        sp.edit().putInt(key, failedCount + 1).commit();
                    }
                    TinkerLog.e("Tinker.TinkerManager", "onPatchResult failedCount=%d, key=%s", failedCount + 1, key);
                } else {
                    sp.edit().putString(String.valueOf(90), md5).putInt(key, 0).commit();
                }
            }
            TinkerLog.i("Tinker.TinkerManager", "onPatchResult, versionCode=%d, %s", 90, result);
        }
    }

    /**
     * Expects downloadUrl and newItemMap."3.1.3" holding id and data.hotUpdate. The first
     * hotUpdate entry with platform 1, appType "nativePatch" and versionCode "90" supplies zip and
     * md5. A missing newItemMap or a non-object array element throws NullPointerException, which
     * the catch below logs.
     */
    public static void parsePatchJson(JSONObject realPatchJson) {
        Tinker t = getInstalledTinker();
        if (t == null) {
            TinkerLog.e("Tinker.TinkerManager", "parsePatchJson from a process where tinker uninstalled: %s", ShareTinkerInternals.getProcessName(applicationLike.getApplication()));
            return ;
        }
        TinkerLog.i("Tinker.TinkerManager", "parsePatchJson start");
        try {
            String downloadUrlPrefix = realPatchJson.optString("downloadUrl");
            if (!TextUtils.isEmpty(downloadUrlPrefix)) {
                JSONObject versionNameJson = realPatchJson.optJSONObject("newItemMap").optJSONObject("3.1.3");
                String zip = null;
                String md5 = null;
                int id = 0;
                if (versionNameJson != null) {
                    TinkerLog.i("Tinker.TinkerManager", "parsePatchJson, VERSION_NAME=%s, versionNameJson=%s", "3.1.3", versionNameJson.toString());
                    id = versionNameJson.optInt("id");
                    JSONObject dataJson = versionNameJson.optJSONObject("data");
                    if (dataJson != null) {
                        JSONArray hotUpdateJsonArr = dataJson.optJSONArray("hotUpdate");
                        if (hotUpdateJsonArr != null) {
                            for (int i = 0; i < hotUpdateJsonArr.length(); i++) {
                                JSONObject item = hotUpdateJsonArr.optJSONObject(i);
                                String appType = item.optString("appType", "");
                                int platform = item.optInt("platform", 0);
                                String versionCode = item.optString("versionCode", "");
                                if (platform == 1 && "nativePatch".equals(appType) && String.valueOf(90).equals(versionCode)) {
                                    zip = item.optString("source", "");
                                    md5 = item.optString("sourceMd5", "");
                                    break;
                                }
                            }
                        }
                    }
                }
                TinkerLog.i("Tinker.TinkerManager", "parsePatchJson, zip=%s, md5=%s, id=%s, downloadUrlPrefix=%s, localVersionCode=%d", zip, md5, id, downloadUrlPrefix, 90);
                if (!TextUtils.isEmpty(zip) && !TextUtils.isEmpty(md5)) {
                    boolean needPatch = true;

                    // PatchHandler appends zip to this value, so prefix P, id 7 and zip "a.zip"
                    // give the URL "P7/a.zip".
                    String downloadUrl = downloadUrlPrefix + id + "/";

                    SharedPreferences sp = applicationLike.getApplication().getSharedPreferences("tinker_custom_config", Context.MODE_PRIVATE);
                    // Defaults to "", so on first run no non-empty MD5 matches and the download
                    // proceeds unless the loaded patch already has this MD5.
                    String lastPatchMd5 = sp.getString(String.valueOf(90), "");
                    // 之前下载过，不管有没有加载，都不重复下载
                    if (md5.equalsIgnoreCase(lastPatchMd5)) {
                        needPatch = false;
                        TinkerLog.w("Tinker.TinkerManager", "parsePatchJson, json version equals last version, skip! md5=%s, lastPatchMd5=%s", md5, lastPatchMd5);
                    } else {
                        // 已经安装过了，不需要重复安装
                        if (t.isTinkerLoaded()) {
                            TinkerLoadResult currentVersion = t.getTinkerLoadResultIfPresent();
                            // currentVersion of the loaded patch is compared with the config MD5
                            // ignoring case, so an installed patch is not fetched again.
                            if (md5.equalsIgnoreCase(currentVersion.currentVersion)) {
                                needPatch = false;
                                TinkerLog.w("Tinker.TinkerManager", "parsePatchJson, json version equals loaded version, skip! md5=%s, currentVersion=%s", md5, currentVersion.currentVersion);
                            }
                        }
                    }
                    if (needPatch) {
                        PatchHandler handler = new PatchHandler(downloadUrl, zip, md5);
                        handler.start();
                        TinkerLog.w("Tinker.TinkerManager", "parsePatchJson, PatchHandler.start");
                    }
                } else {
                    // patch已下线，清理之前的patch
                    if (TextUtils.isEmpty(zip) && t.isTinkerLoaded()) {
                        t.cleanPatch();
                        SharedPreferences sp = applicationLike.getApplication().getSharedPreferences("tinker_custom_config", Context.MODE_PRIVATE);
                        sp.edit().putString(String.valueOf(90), "").commit();
                        TinkerLog.w("Tinker.TinkerManager", "parsePatchJson cleanPatch, zip=%s, currentVersion=%s", zip, t.getTinkerLoadResultIfPresent().currentVersion);
                    }
                }
            }
        } catch (Exception e) {
            TinkerLog.printErrStackTrace("Tinker.TinkerManager", e, "");
        }
        TinkerLog.i("Tinker.TinkerManager", "parsePatchJson end");
    }

    /**
     * Handles one patch download and also receives that download's callbacks.
     */
    private static class PatchHandler extends DownloadListener {
        private static final String patchDir = StoragePaths.resDir + "Tinker/";
        final String url;
        final String md5;
        final String filePath;

        /**
         * The file name is built from the config MD5, so an MD5 containing path segments could
         * point outside patchDir; start() checks for this before writing.
         */
        PatchHandler(String urlPrefix, String zip, String md5) {
            this.url = urlPrefix + zip;
            this.md5 = md5;
            this.filePath = patchDir + md5 + ".zip";
        }

        void start() {
            File dir = new File(patchDir);
            dir.mkdirs();

            File file = new File(filePath);
            if (!isInsideDir(dir, file)) {
                TinkerLog.w("Tinker.TinkerManager", "PatchHandler invalid patch file path, md5=%s", md5);
                return;
            }
            // A local zip whose MD5 matches is used without downloading. A mismatched zip is
            // deleted so the download starts from an empty path.
            if (file.exists()) {
                String md5Local = SharePatchFileUtil.getMD5(file);
                if (md5.equalsIgnoreCase(md5Local)) {
                    TinkerManager.onPatchResult(this);
                    return;
                } else {
                    file.delete();
                }

            }

            Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
            if (downloader == null) {
                TinkerLog.i("Tinker.TinkerManager", "PatchHandler downloader=null");
                return;
            }
            DownloadTask task = new DownloadTask(url, file);
            task.forceDownload = true;
            task.retryOnFailure = true;
            task.priority = 1;
            task.checkSpace = true;
            task.silent = true;
            task.key = url;

            //这里把PatchHandler作为listener传进去了
            downloader.startDownload(task, this, null);
            TinkerLog.i("Tinker.TinkerManager", "PatchHandler startDownload, url=%s", url);
        }

        /**
         * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling
         * such as ".../Tinker2/x" from matching ".../Tinker". An IOException counts as outside.
         */
        private static boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void onDone(final DownloadTask task) {
            super.onDone(task);

            int status = task.getStatus();
            // 3: download succeeded
            if (3 == status) {
                // Rebuilds the same path as filePath.
                File file = new File(patchDir + md5 + ".zip");
                TinkerLog.i("Tinker.TinkerManager", "download patch succ");
                if (file.exists()) {
                    String md5Local = SharePatchFileUtil.getMD5(file);
                    // The failure counter is reset before handing the file over, so a freshly
                    // downloaded copy starts with 0 recorded failures. A mismatched MD5 is not
                    // passed on.
                    if (md5.equalsIgnoreCase(md5Local)) {

                        SharedPreferences sp = applicationLike.getApplication().getSharedPreferences("tinker_custom_config", Context.MODE_PRIVATE);
                        String key = 90 + "_" + md5.toUpperCase() + "_patch_failed_count";
                        sp.edit().putInt(key, 0).commit();
                        TinkerManager.onPatchResult(this);
                    }

                    // Runs whenever the zip exists, whether or not its MD5 matched.
                    RscDownloader.deleteOtherZipFiles(file);
                }
            }
        }
    }

    /**
     * Key "90_<MD5>_not_check" counts startups since the loaded patch was last confirmed.
     * checkToCleanPatch increments it, and resetFlagToCleanPatch sets it back to 0.
     */
    public static class PatchCleaner {

        public static void checkToCleanPatch() {
            final Tinker t = getInstalledTinker();
            if (t == null) {
                return;
            }
            // Runs on a TaskExecutor thread, not at the caller. Across four startups without a
            // reset, the stored count goes 0→1, 1→2 and 2→3, and the fourth startup finds 3 and
            // calls cleanPatch.
            if (t.isTinkerEnabled() && t.isTinkerLoaded()) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // count starts with the loaded patch not yet confirmed; clean it after 3
                        SharedPreferences sp = applicationLike.getApplication().getSharedPreferences("tinker_custom_config", Context.MODE_PRIVATE);
                        String key = 90 + "_" + t.getTinkerLoadResultIfPresent().currentVersion.toUpperCase() + "_not_check";
                        int failCount = sp.getInt(key, 0);
                        int maxRetry = 3;
                        if (failCount >= maxRetry) {
                            TinkerLog.e("Tinker.TinkerManager", "tinker has not checked patch more than %d, we just clean patch!", failCount);
                            t.cleanPatch();
                        } else {
                            sp.edit().putInt(key, failCount + 1).commit();
                            TinkerLog.w("Tinker.TinkerManager", "checkToCleanPatch, failCount=%d", failCount + 1);
                        }
                    }
                });
            }
        }

        /**
         * Set after the first reset is scheduled and not cleared here, so only the first
         * qualifying call in a process queues a reset. Later calls, whatever their from value, do
         * nothing.
         */
        private static volatile boolean resetPending = false;

        public static void resetFlagToCleanPatch(final String from) {
            final Tinker t = getInstalledTinker();
            if (t == null) {
                return;
            }
            if (t.isTinkerEnabled() && t.isTinkerLoaded()) {
                if (!resetPending) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // reset the not-checked counter of the loaded patch
                            SharedPreferences sp = applicationLike.getApplication().getSharedPreferences("tinker_custom_config", Context.MODE_PRIVATE);
                            String key = 90 + "_" + t.getTinkerLoadResultIfPresent().currentVersion.toUpperCase() + "_not_check";
                            // Zeroing the counter means the next checkToCleanPatch starts again
                            // from 0, three more startups before the patch is cleaned.
                            sp.edit().putInt(key, 0).commit();
                            TinkerLog.d("Tinker.TinkerManager", "resetFlagToCleanPatch, key=%s, from=%s", key, from);
                        }
                    });
                    resetPending = true;
                }
            }
        }
    }
}
