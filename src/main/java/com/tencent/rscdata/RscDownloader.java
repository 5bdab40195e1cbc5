/*
 * Downloads and unpacks resource packages described by KapuRscItem lists, and reports the result
 * through DownloadCallback. downloadApolloRes builds one DownloadTask for each item that has a URL
 * and still lacks its files. Each task goes through updateOrDownloadApolloRes, which either moves
 * files from the old storage layout or hands the task to the shared Downloader. Completions are
 * counted in atomic counters that all listeners of one call share. The callback fires once, when
 * finished tasks equal the tasks actually started, and reports success only if none failed.
 * getNeedDownloadRscItems and getDownloadedRscItems split a list by whether its files are already
 * on disk.
 */
package com.tencent.rscdata;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.managers.FileManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.net.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RscDownloader {

    public interface DownloadCallback {
        /**
         * tag carries the uin given to downloadApolloRes. rscItems is the caller's original list,
         * without the online item built from onlineZipUrl. faceDataJson comes from that online
         * item, or is empty when there is none.
         */
        void onDownloadFinish(boolean success, String tag, List<KapuRscItem> rscItems, String faceDataJson);
    }
    public interface PhotoTplCallback {
        /**
         * rscItem is non-null only when success is true.
         */
        void onPhotoTplDownloaded(boolean success, int tauId, KapuRscItem rscItem);
    }

    /**
     * Looks up the item of type 7 with this id in ResourceCacheManager and downloads it alone
     * through downloadApolloRes, with an empty uin and no online zip. On success the callback gets
     * the looked-up item back.
     */
    public static void downloadPhotoTpl(final int id, final PhotoTplCallback callback) {
        final KapuRscItem rscItem = ResourceCacheManager.getInstance().getRscItem(7, id);
        // A cache miss reports failure at once, without any network use.
        if (rscItem == null) {
            Logger.error("RscContent_RscDownloader", 1, "downloadPhotoTpl KapuRscItem == null id:" + id);
            if (callback != null){
                callback.onPhotoTplDownloaded(false, id, null);
            }
            return;
        }
        List<KapuRscItem> tasks = new ArrayList<>();
        tasks.add(rscItem);
        // preDownload false means an item whose files already exist is skipped, and the call then
        // finishes successfully without downloading.
        downloadApolloRes("", new RscDownloader.DownloadCallback() {
            @Override
            public void onDownloadFinish(boolean success, String tag, List<KapuRscItem> rscItems, String faceDataJson) {
                Logger.info("RscContent_RscDownloader", 1, "downloadPhotoTpl onDownLoadFinish success:" + success + " id:");
                if (success) {
                    if (callback != null){
                        callback.onPhotoTplDownloaded(true, id, rscItem);
                    }
                } else {
                    if (callback != null){
                        callback.onPhotoTplDownloaded(false, id, null);
                    }
                    Logger.error("RscContent_RscDownloader", 1, "downloadPhotoTpl onDownLoadFinish success:false id:" + id);
                }
            }
        }, tasks, false, "");
    }

    /**
     * Keeps only the given zip among the zip files in its directory that match
     * FileUtils.zipFileFilter, and deletes the rest. It returns quietly when the file is missing
     * or is not a zip, and any error while listing or deleting is only logged.
     */
    public static void deleteOtherZipFiles(File zipFile) {
        if (zipFile == null || !zipFile.exists()) {
            return;
        }
        if (!FileUtils.isZipFile(zipFile)) {
            return;
        }
        File parentFile = zipFile.getParentFile();
        try {
            if (parentFile != null && parentFile.exists() && parentFile.isDirectory()) {
                File[] files = parentFile.listFiles(FileUtils.zipFileFilter);
                if (files != null) {
                    for (File file : files) {
                        // Comparing by name alone is enough, because every candidate shares the
                        // same parent directory.
                        if (!zipFile.getName().equals(file.getName())) {
                            if (Logger.isDebugEnabled()) {
                                Logger.info("RscContent_RscDownloader", 3, "deleteOtherZipFile file:" + file.getAbsolutePath());
                            }
                            file.delete();
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            if (Logger.isColorLevel()) {
                Logger.info("RscContent_RscDownloader", 2, "deleteOtherZipFile e:" + throwable.getMessage());
            }
        }
    }

    /**
     * Returns, in input order, the non-null items whose destination is missing. Null entries are
     * dropped, and a null or empty list gives an empty list, never null.
     */
    public static List<KapuRscItem> getNeedDownloadRscItems(List<KapuRscItem> itemlist) {
        List<KapuRscItem> needDownloadRscItems = new ArrayList<>();
        if (itemlist != null && itemlist.size() > 0) {
            for (int i = 0; i < itemlist.size(); i++) {
                KapuRscItem rscItem = itemlist.get(i);
                if (rscItem != null) {
                    File file = new File(rscItem.getDstFilePath());
                    // The file at getDstFilePath and the item's own isDstFileExist check must both
                    // hold for an item to count as present. This way this method and
                    // getDownloadedRscItems split the non-null items exactly.
                    boolean dstFileExist = file.exists() && rscItem.isDstFileExist();
                    if (Logger.isDevelopLevel()) {
                        Logger.debug("RscContent_RscDownloader", 3, "getNeedDownloadRscItems id:" + rscItem.mId + " type:" + rscItem.mResType + " exist:" + dstFileExist);
                    }
                    if (!dstFileExist) {
                        needDownloadRscItems.add(rscItem);
                    }
                }
            }
        }
        return needDownloadRscItems;
    }

    /**
     * Uses the same presence test as getNeedDownloadRscItems but keeps the present items, so each
     * non-null item lands in exactly one of the two lists.
     */
    public static List<KapuRscItem> getDownloadedRscItems(List<KapuRscItem> itemlist) {
        List<KapuRscItem> downloadedRscItems = new ArrayList<>();
        if (itemlist != null && itemlist.size() > 0) {
            for (int i = 0; i < itemlist.size(); i++) {
                KapuRscItem rscItem = itemlist.get(i);
                if (rscItem != null) {
                    File file = new File(rscItem.getDstFilePath());
                    boolean dstFileExist = file.exists() && rscItem.isDstFileExist();
                    if (Logger.isDevelopLevel()) {
                        Logger.debug("RscContent_RscDownloader", 3, "getDownloadedRscItems id:" + rscItem.mId + " type:" + rscItem.mResType + " exist:" + dstFileExist);
                    }
                    if (dstFileExist) {
                        downloadedRscItems.add(rscItem);
                    }
                }
            }
        }
        return downloadedRscItems;
    }

    /**
     * Decides per item between moving files from the old storage layout and a network download,
     * and in either case ends in listener.onDone. forceToUpdateApolloRsc receives the preDownload
     * flag of downloadApolloRes, so a forced call always downloads.
     */
    protected static void updateOrDownloadApolloRes(final boolean forceToUpdateApolloRsc, final KapuRscItem rscItem, final Downloader downloader,
                                           final DownloadTask task, final DownloadListener listener, final Bundle bundle) {
        if(rscItem == null || task == null) {
            return;
        }
        boolean updateDstFileStorage = false;
        // Migration needs all three conditions: the call is not forced, the item uses the new
        // structure, and the old-structure files exist.
        if (!forceToUpdateApolloRsc && rscItem.isNewStorageStructure() && rscItem.isOldStorageStructureDstFileExist()) {
            updateDstFileStorage = true;
        }
        if (updateDstFileStorage) {
            Logger.info("RscContent_RscDownloader", 1, "updateOrDownloadApolloRes" + " type:" + rscItem.mResType + " id:" + rscItem.mId + " OldStorageStructureDstFileExist");
            // Move the files of the old storage structure instead of downloading them again
            RscStorageStructureUpdater.requestUpdate(rscItem, new RscStorageStructureUpdater.UpdateCallback() {
                @Override
                public void onFinished(boolean isSuccess) {
                    Logger.info("RscContent_RscDownloader", 1, "updateOrDownloadApolloRes onUpdateRscStorageStructureFinished" + " type:" + rscItem.mResType + " id:" + rscItem.mId + " isSuccess:" + isSuccess);
                    if (isSuccess) {
                        // On a successful move, the task is made to look finished (httpCode 200,
                        // status 3) and flagged isUpdateStorageStructure. onDone in
                        // downloadApolloRes then counts it as a success but skips unzipping.
                        if (task.getExtras() == null) {
                            task.setExtras(new Bundle());
                        }
                        task.getExtras().putBoolean("isUpdateStorageStructure", true);
                        task.httpCode = 200;
                        task.setStatus(3);
                        listener.onDone(task);
                    } else {
                        // A failed move falls back to the same download path as the else branch,
                        // so the item is still fetched.
                        File file = task.fileMap.get(task.key);
                        if (file != null) {
                            file.getParentFile().mkdirs();
                        }
                        downloader.download(task, listener, bundle);
                    }
                }
            });
        } else {
            // Parent directories are created before downloading so the Downloader has a folder to
            // write the target into.
            File file = task.fileMap.get(task.key);
            if (file != null) {
                file.getParentFile().mkdirs();
            }
            downloader.download(task, listener, bundle);
        }
    }

    /**
     * Same as the full overload, with isMiniApp false.
     */
    public static void downloadApolloRes(String uin, DownloadCallback callback, List<KapuRscItem> rscItems, boolean preDownload, String onlineZipUrl) {
        downloadApolloRes(uin, callback, rscItems, preDownload, onlineZipUrl, false);
    }

    public static void downloadApolloRes(String uin, DownloadCallback callback, List<KapuRscItem> rscItems, boolean preDownload, String onlineZipUrl, boolean isMiniApp) {
        if (Logger.isColorLevel()) {
            Logger.debug("RscContent_RscDownloader", 2, "downloadApolloRes");
        }

        List<KapuRscItem> rscItemList = new ArrayList<>();
        KapuRscItem onlineItem = null;
        // A non-empty onlineZipUrl becomes a synthetic type 6 item at the front of the list. The
        // final callback returns that item's face data.
        if (!android.text.TextUtils.isEmpty(onlineZipUrl)) {
            onlineItem = new KapuRscItem();
            onlineItem.mResType = 6;
            onlineItem.mDownloadUrl = onlineZipUrl;
            rscItemList.add(onlineItem);
        }
        if (rscItems != null) {
            rscItemList.addAll(rscItems);
        }
        // With nothing to do the call fails at once. The callback receives the original rscItems,
        // which may be null.
        if (rscItemList.isEmpty()) {
            Logger.error("RscContent_RscDownloader", 1, "downloadApolloRes tasks is empty ");
            if (callback != null) {
                callback.onDownloadFinish(false, uin, rscItems, "");
            }
            return;
        }
        final Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader == null) {
            if (callback != null) {
                callback.onDownloadFinish(false, uin, rscItems, "");
            }
            return;
        }
        // remain starts at the list size and drops by one for each item that gets no task, so
        // after the loop it equals the number of tasks started. done counts finished tasks and
        // errCnt failed ones. curCnt counts progress against total. finished makes sure only one
        // of the listeners, or the check after the loop, invokes the callback.
        final AtomicInteger remain = new AtomicInteger(rscItemList.size());
        final AtomicInteger done = new AtomicInteger(0);
        final AtomicInteger errCnt = new AtomicInteger(0);
        final AtomicInteger curCnt = new AtomicInteger(0);
        final AtomicBoolean finished = new AtomicBoolean(false);
        final int total = rscItemList.size();
        ProgressDownloadCallback progressDownloadCallback = null;
        // Progress is reported only when the callback is a ProgressDownloadCallback.
        if (null != callback && callback instanceof ProgressDownloadCallback) {
            progressDownloadCallback = (ProgressDownloadCallback)callback;
        }
        for (int i = 0; i < total; i++) {
            KapuRscItem rscItem = rscItemList.get(i);
            if (Logger.isDevelopLevel()) {
                Logger.debug("RscContent_RscDownloader", 3, "KapuRscItem:" + rscItem);
            }

            int resType = rscItem.mResType;
            int id = rscItem.mId;
            String url = rscItem.getDownloadUrl();
            // An item without a URL leaves the expected count. It is not an error and does not
            // advance progress.
            if (TextUtils.isEmpty(url)) {
                if (Logger.isColorLevel()) {
                    Logger.debug("RscContent_RscDownloader", 2, "downloadApolloRes url is empty resType->" + resType + " id->" + id);
                }
                remain.decrementAndGet();
                continue;
            }
            File file = null;
            final KapuRscItem finalRscItem = rscItem;
            // With preDownload true the existence check is skipped, so every item with a URL is
            // downloaded again.
            if (!preDownload) {
                if (rscItem.isDstFileExist()) {
                    if (Logger.isDevelopLevel()) {
                        Logger.debug("RscContent_RscDownloader", 3, "file exsit resType->" + resType + " id->" + id);
                    }
                    remain.decrementAndGet();
                    // Items already present still advance progress. With total 4, the first
                    // skipped item reports 100*1/4 = 25. Integer division truncates, so total 3
                    // gives 33, then 66, then 100.
                    int progress = 100 * curCnt.incrementAndGet() / total;
                    if (null != progressDownloadCallback) {
                        progressDownloadCallback.onProgress(progress);
                    }
                    continue;
                } else {
                    Logger.info("RscContent_RscDownloader", 1, "file not exsit resType->" + resType + " id->" + id);
                }
            }
            // The network is checked only for items that need a download, so a list whose items
            // all exist completes offline.
            if (!NetworkUtil.isNetworkAvailable()) {
                Logger.debug("RscContent_RscDownloader", 1, "downloadApolloRes NetworkUtil.isNetworkAvailable is false!");
                if (callback != null) {
                    callback.onDownloadFinish(false, uin, rscItems, "");
                }
                return;
            }
            // New-structure items download to a temporary path and are renamed into place after
            // unzipping. Old-structure items download straight to their destination.
            file = new File(rscItem.isNewStorageStructure() ? rscItem.getDownloadTempDstFilePath() : rscItem.getDstFilePath());

            final DownloadTask task = new DownloadTask(url, file);
            task.autoRetry = true;
            task.needReport = true;
            task.businessType = "apollo_res";
            task.priority = 1;
            task.needCheckSize = true;
            task.allowRedirect = true;
            task.supportResume = true;
            task.isMiniApp = isMiniApp;
            final File target = file;

            // One timer per download. It is stopped with the task's error code when the download
            // fails.
            ReportUtils.TimedReporter timedReporter = new ReportUtils.TimedReporter("basicFunction", null, "downloadMaterial", url);
            timedReporter.requireLogin().start();

            // Copies for the anonymous listener. All listeners of one call share the same counter
            // objects.
            final KapuRscItem fopKapuRscItem = onlineItem;
            final AtomicInteger finalDoneCnt = done;
            final AtomicInteger finalDownTaskCnt = remain;
            final AtomicInteger finalErrCnt = errCnt;
            final AtomicInteger finalCurCnt = curCnt;
            final int finalTotal = total;
            final ProgressDownloadCallback finalProgressDownloadCallback = progressDownloadCallback;

            updateOrDownloadApolloRes(preDownload, finalRscItem, downloader, task, new DownloadListener() {
                @Override
                public void onDone(DownloadTask task) {
                    super.onDone(task);
                    Logger.debug("RscContent_RscDownloader", 1, "onDone:" + url + " task.getStatus()->" + task.getStatus() + ", httpCode: " + task.httpCode + ", done cnt: " + finalDoneCnt.get() + ", all count: " + finalDownTaskCnt.get());
                    // Success needs both status 3 and HTTP 200. Anything else counts as an error
                    // and reports task.errorCode to the TraceReporter.
                    if (3 == task.getStatus() && 200 == task.httpCode) {
                        boolean isUpdateStorageStructure = false;
                        if (task.getExtras() != null) {
                            isUpdateStorageStructure = task.getExtras().getBoolean("isUpdateStorageStructure");
                        }
                        Logger.info("RscContent_RscDownloader", 1, "updateOrDownloadApolloRes onDone" + " type:" + finalRscItem.mResType + " id:" + finalRscItem.mId + " isUpdateStorageStructure:" + isUpdateStorageStructure);
                        // Moved items already have their files in place, so they are neither
                        // unzipped nor reported to the TraceReporter.
                        if (!isUpdateStorageStructure) {
                            try {
                                if (target.exists()) {
                                    // Unzips into the directory holding the archive. For
                                    // new-structure items, that whole directory is then renamed to
                                    // getRscFolderName under getRscRootPath.
                                    DisplayUtil.unzip(target.getAbsolutePath(), target.getParent());

                                    File newFolder = null;
                                    boolean isNewStorageStructure = finalRscItem.isNewStorageStructure();
                                    if (isNewStorageStructure) {
                                        newFolder = new File(finalRscItem.getRscRootPath(), finalRscItem.getRscFolderName());
                                        target.getParentFile().renameTo(newFolder);
                                    }
                                    // After unpacking, the item's own existence check decides the
                                    // outcome. If the target file is absent, nothing is checked
                                    // and no error is counted.
                                    boolean isDstFileExist = finalRscItem.isDstFileExist();
                                    Logger.info("RscContent_RscDownloader", 1, "updateOrDownloadApolloRes onDone" + " type:" + finalRscItem.mResType + " id:" + finalRscItem.mId + " isNewStorageStructure:" + isNewStorageStructure + " isDstFileExist:" + isDstFileExist);
                                    if (isDstFileExist) {
                                        if (isNewStorageStructure) {
                                            ArrayList<String> excludeFolderNameList = new ArrayList<>();
                                            excludeFolderNameList.add(finalRscItem.getRscFolderName());
                                            excludeFolderNameList.add("updateTemp");
                                            excludeFolderNameList.add("downloadTemp");
                                            // On success, every other folder under the item's root
                                            // is queued for removal at the next app start. The
                                            // current folder and the two temporary folders are
                                            // kept.
                                            FileManager.getInstance().clearFolderWhenNextAppStart(finalRscItem.getRscRootPath(), excludeFolderNameList);
                                        }
                                    } else {
                                        // When the expected files are missing after unpacking, the
                                        // folder's listing is logged. New-structure folders are
                                        // deleted so a later request downloads again, and the item
                                        // counts as an error.
                                        String folderPath = isNewStorageStructure ? newFolder.getAbsolutePath() : target.getParent();
                                        String folderFileList = FileUtils.listFileNames(folderPath);
                                        String errorInfo = "素材问题" + " resType:" + resType + "," + "id" + id + "," + "文件列表" + folderFileList + "\nurl:" + url;
                                        if (isNewStorageStructure) {
                                            Logger.info("RscContent_RscDownloader", 1, "delete wrong materials " + errorInfo);
                                            FileUtils.deleteFolder(new File(newFolder.getAbsolutePath()));
                                        }

                                        Logger.info("RscContent_RscDownloader", 1, "unzip but file not exsit " + errorInfo);
                                        finalErrCnt.getAndIncrement();
                                    }
                                }
                            } catch (Throwable throwable) {
                                // Any exception while unpacking deletes the downloaded archive and
                                // counts as an error.
                                target.delete();
                                finalErrCnt.getAndIncrement();
                                if (Logger.isColorLevel()) {
                                    Logger.debug("RscContent_RscDownloader", 2, "unZipFile file error resType->" + resType + " id->" + id + " error->" + throwable.getMessage());
                                }
                            }
                            TraceReporter.reportDownload(0, url);
                        }
                    } else {
                        timedReporter.stopWithCode(task.errorCode);
                        finalErrCnt.getAndIncrement();
                        TraceReporter.reportDownload(task.errorCode, url);
                    }

                    // Same progress formula as for skipped items, so skipped and downloaded items
                    // advance the same shared count.
                    int progress = 100 * finalCurCnt.incrementAndGet() / finalTotal;
                    if (null != finalProgressDownloadCallback) {
                        finalProgressDownloadCallback.onProgress(progress);
                    }

                    // Example: three items, the first already present, gives remain 2. After both
                    // remaining tasks reach onDone, done is 2 and the callback fires.
                    // compareAndSet keeps it to one call even if listeners finish at the same
                    // time.
                    finalDoneCnt.getAndIncrement();
                    if (finalDoneCnt.get() == finalDownTaskCnt.get() && finished.compareAndSet(false, true)) { //下载完毕
                        if (callback != null) {
                            String faceData = "";
                            if (null != fopKapuRscItem) {
                                faceData = fopKapuRscItem.getFaceDataJson();
                            }
                            // Success means no task raised errCnt; one failed item makes the whole
                            // call fail.
                            callback.onDownloadFinish(finalErrCnt.get() > 0 ? false : true, uin, rscItems, faceData);
                            Logger.debug("RscContent_RscDownloader", 2, "onDone all finish succ: " + uin + "all cnt: " + finalDownTaskCnt.get() + ", err cnt: " + finalErrCnt.get());
                        }
                    } else {
                        Logger.debug("RscContent_RscDownloader", 2, "goon download:" + uin + ", done cnt: " + finalDoneCnt.get() + ", all cnt: " + finalDownTaskCnt.get());
                    }
                }
            }, null);
        }
        // Covers calls where no listener will finish last, for example when every item is already
        // present or has no URL. Then remain and done are both 0, and the callback reports success
        // here with the online item's face data, if any.
        if (done.get() == remain.get() && finished.compareAndSet(false, true) && callback != null) {
            callback.onDownloadFinish(errCnt.get() > 0 ? false : true, uin, rscItems, (null != onlineItem) ? onlineItem.getFaceDataJson() : "");
            Logger.info("RscContent_RscDownloader", 1, "downloadApolloRes local dress ok uin:" + uin + ", all cnt: " + remain.get());
        }
    }

    /**
     * Callbacks that extend this also receive onProgress percentages from 0 to 100 from
     * downloadApolloRes; they still implement onDownloadFinish.
     */
    public static abstract class ProgressDownloadCallback implements DownloadCallback {
        protected abstract void onProgress(int progress);
    }
}
