/*
 * Provides a fallback path for resource updates. After repeated failed base-json checks it
 * downloads a noah.json manifest and queues resource zip downloads from it. retryLoad counts
 * attempts and starts the manifest download on the third; resetAttemptCount starts the cycle over.
 * A NoahDownloadHandler parses the manifest on the executor and fetches the allItem package first,
 * or reuses a current local copy. It then drops entries that ResourceCacheManager does not list
 * and downloads those that are missing or outdated. The ContentUpdateHandler given to the
 * constructor supplies local versions, the check interval and the zip downloads.
 */
package com.tencent.rscdata;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoahHandler {
    private static final String TAG = "NoahHandler";
    private static final String noahJsonPath = StoragePaths.resDir + "noah.json";
    private final ContentUpdateHandler rscLoader;
    /**
     * Atomic, so concurrent retryLoad calls each get a distinct count and only one of them reaches
     * 3.
     */
    private AtomicInteger attemptCount = new AtomicInteger(0);
    /**
     * Holds the listener of the latest manifest download; each downloadNoah call replaces it with
     * a fresh handler holding empty state.
     */
    private NoahDownloadHandler noahDownloadListener;

    public NoahHandler(ContentUpdateHandler rscLoader) {
        this.rscLoader = rscLoader;
    }

    public void resetAttemptCount() {
        attemptCount.set(0);
    }

    /**
     * Example: calls 1 and 2 schedule checkBaseJsonUpdate on the shared ContentUpdateHandler after
     * 5000 ms, call 3 downloads noah.json, and calls 4 and later do nothing until
     * resetAttemptCount.
     */
    public void retryLoad() {
        int count = attemptCount.incrementAndGet();
        final int AttempTrycount = 3;
        if (count < AttempTrycount) {
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContentUpdateHandler.getInstance().checkBaseJsonUpdate(true, 0);
                }
            }, 5000L);
        } else if (count == AttempTrycount) {
            // 下noah
            downloadNoah();
        }

    }

    private void downloadNoah() {
        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader == null) {
            return;
        }

        File noahFile = new File(noahJsonPath);
        // The old manifest is deleted first, so parseNoahFile reads only a file written by this
        // download.
        noahFile.delete();
        String url = "https://cdn.example/adata/idol/noah.json";
        DownloadTask task = new DownloadTask(url, noahFile);
        task.resumeEnabled = true;
        task.overwrite = true;
        task.priority = 1;
        task.background = true;
        task.notifyEnabled = true;
        task.url = url;

        noahDownloadListener = new NoahDownloadHandler();
        downloader.download(task, noahDownloadListener, null);
        Logger.error(TAG, 1, "downloadNoah");
    }


    /**
     * True only for 999, the request id parseNoahFile gives every manifest entry and under which
     * it registers its check listener.
     */
    public boolean isAllItemRequest(int requstid) {
        return requstid == 999;
    }

    /**
     * Receives the manifest download result, then the allItem check result, and as a Runnable
     * filters and downloads the remaining entries; allItem and items carry the parsed manifest
     * between these steps.
     */
    private class NoahDownloadHandler extends DownloadListener implements ContentUpdateHandler.ContentCheckListener, Runnable {
        private NoahSourceInfo allItem;
        private List<NoahSourceInfo> items;

        @Override
        public void onDone(DownloadTask task) {
            super.onDone(task);
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "downloadNoah task.getStatus:" + task.getStatus());
            }
            // 状态 3 为下载完成
            if (3 == task.getStatus()) {
                //取下来的json 解析后下载
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        parseNoahFile();
                    }
                });
            }
        }

        @Override
        public void onCheckResult(boolean update, boolean success, NoahSourceInfo noahInfo) {
            if (update) {
                ResourceCacheManager.getInstance().onAllItemZipUpdated(0, true);
            }
            TaskExecutor.getInstance().execute(this);
        }

        private void parseNoahFile() {
            File json = new File(noahJsonPath);
            if (json.exists()) {

                try {
                    String lastVal = FileUtils.readFileAsString(json);
                    JSONObject obj = new JSONObject(lastVal);
                    // The interval is passed on only when the manifest has intervalTs, so a
                    // manifest without it keeps the current interval.
                    if (obj.has("intervalTs")) {
                        rscLoader.setCheckInterval(obj.optInt("intervalTs"));
                    }
                    JSONArray array = obj.optJSONArray("sourceUpdataInfo");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objInfo = array.getJSONObject(i);
                            NoahSourceInfo info = new NoahSourceInfo();
                            info.itemId = objInfo.optInt("itemId");
                            info.bizId = objInfo.optInt("bizId");
                            // Entries with bizId 101 are skipped and never downloaded by this
                            // handler.
                            if (101 == info.bizId) {
                                continue;
                            }

                            info.name = objInfo.optString("itemName", "");
                            info.version = objInfo.optInt("ver");
                            info.downloadFileUrl = objInfo.optString("url", "");
                            // Takes the text after the last "/", e.g. ".../pkg/a.zip" gives
                            // "a.zip"; a URL with no slash is used whole, because lastIndexOf
                            // returns -1.
                            info.fileName = info.downloadFileUrl.substring(info.downloadFileUrl.lastIndexOf("/") + 1);
                            info.downloaded = false;
                            info.localVersion = rscLoader.getLocalVersion(info.bizId, info.itemId, info.name);
                            info.requestId = 999;

                            // Only an entry named "allItem" with bizId 103 and itemId 1 becomes
                            // the package; if several match, the last one wins, and every other
                            // entry goes into items.
                            if (info.name.equals("allItem")
                                    && info.bizId == 103
                                    && info.itemId == 1) {
                                allItem = info;
                            } else {
                                if (items == null) {
                                    items = new ArrayList<NoahSourceInfo>();
                                }
                                items.add(info);
                            }
                        }
                    }

                    if (allItem != null) {
                        // all item.json exist? if true, don't download
                        String path = allItem.getDirPath() + "all_item.json";
                        // The download is skipped only when the manifest version equals the local
                        // version and all_item.json exists in the item's folder; filtering then
                        // starts directly.
                        if (allItem.version == allItem.localVersion && new File(path).exists()) {
                            Logger.info(TAG, 1, "parseNoah, no need to download ", "all_item.json");
                            ResourceCacheManager.getInstance().onAllItemZipUpdated(0, true);
                            TaskExecutor.getInstance().execute(this);
                        } else {
                            Logger.info(TAG, 1, "parseNoah, download", "all_item.json");
                            // add listener to trigger downloading of other items
                            rscLoader.addCheckListener(999, this);
                            rscLoader.downloadAllZip(0, allItem);
                        }
                    } else {
                        Logger.debug(TAG, 1, "parseNoah, no allItem");
                        // Without an allItem entry, the items are downloaded without first being
                        // filtered against the cache manager's list.
                        downloadMissingItems();
                    }

                } catch (Exception e) {
                    Logger.error(TAG, 1, "parseNoah e:", e);
                }

            } else {
                Logger.error(TAG, 1, "parseNoah file is no exsit path:" + noahJsonPath);
            }
        }

        private void downloadMissingItems() {
            if (items != null) {
                for (NoahSourceInfo noahSourceInfo : items) {
                    // 文件不存在 或版本号小于noah导的
                    boolean exists = NoahSourceInfo.isDirExist(noahSourceInfo.bizId, noahSourceInfo.itemId, noahSourceInfo.name);
                    // Downloads when the folder is missing, or when the manifest version is
                    // positive and newer. For example, version 5 over local 3 downloads, while
                    // version 0 downloads only if the folder is missing.
                    if ((noahSourceInfo.version > 0 && noahSourceInfo.version > noahSourceInfo.localVersion) || !exists) {
                        Logger.debug(TAG, 1, "download: " + noahSourceInfo);
                        rscLoader.downloadAllZip(0, noahSourceInfo);
                    }
                }
            }
        }

        @Override
        public void run() {
            if (items != null) {
                Iterator<NoahSourceInfo> iterator = items.iterator();
                // One ItemInfo is reused as the lookup key for every entry; contains finds a match
                // through ItemInfo's equals.
                ResourceCacheManager.ItemInfo control = new ResourceCacheManager.ItemInfo();
                List<ResourceCacheManager.ItemInfo> itemList = ResourceCacheManager.getInstance().getItemInfos();
                while (iterator.hasNext()) {
                    NoahSourceInfo sourceInfo = iterator.next();
                    control.bizId = sourceInfo.bizId;
                    control.itemId = sourceInfo.itemId;
                    control.name = sourceInfo.name;
                    if((itemList != null) && (!itemList.contains(control))) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "skipping: " + sourceInfo);
                        }
                        iterator.remove();
                    }
                }
                downloadMissingItems();
            }
        }
    }
}
