/*
 * Loads a remote developer config, then the common config file it points to, and exposes three
 * values parsed from that file. initConfig parses whatever config.json is already on disk on a
 * background task. It also downloads a fresh config.json over the old one and parses again only if
 * the file's modification time changed. parseLocalConfig finds the first "common_config" entry,
 * reuses its file if it is cached in a per-key folder, and downloads it otherwise.
 * parseLocalCommonConfigFile then reads the three fields. Both parse methods are synchronized on
 * the single instance, so a background parse and a download callback cannot interleave their file
 * reads and field writes.
 */
package com.tencent.rscdata;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.util.FileUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理 dev config：下载配置文件，并解析其中的 common_config 配置
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class DevConfigManager {

    private static final String TAG = "DevConfigManager";

    // 是否关闭 weex 预渲染
    public static boolean weexPrerenderDisabled;
    // config.json sits directly in the dev config directory, while each referenced item file goes
    // into a key-named subfolder of the same directory.
    private static final String configFilePath = StoragePaths.devConfigDir + "config.json";
    // Created eagerly when the class loads, so getInstance never returns null and needs no
    // locking.
    private static DevConfigManager instance = new DevConfigManager();

    // 远程配置
    private String jsErrorKeyword;
    // 分享图标链接
    private String defaultWebShareIconUrl = "https://cdn.example/default_share_icon.png";

    private DevConfigManager() {
    }

    public static DevConfigManager getInstance() {
        return instance;
    }

    // The local parse is queued on the executor before the download starts, so a cached config
    // takes effect without waiting for the network.
    public void initConfig() {
        Logger.debug(TAG, 1, "initConfig");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, 1, "initConfig, parseLocalConfig");
                parseLocalConfig();
            }
        });

        // 下载配置文件
        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader == null) {
            Logger.error(TAG, 1, "initConfig, downloader null");
            return;
        }

        File configFile = new File(configFilePath);
        // Creates the folder on first run so the download has somewhere to write; on later runs
        // the call changes nothing.
        configFile.getParentFile().mkdirs();
        // Snapshot of the current modification time, or 0 when there is no file yet. onDone
        // compares it with the new time to tell whether the download actually rewrote the file.
        final long lastModifiedTime = configFile.exists() ? configFile.lastModified() : 0;
        String url = AccountManager.getInstance().buildHttpUrl("xydata/cmshow/app/kapuTermDevConf/xydata.json");

        DownloadTask task = new DownloadTask(url, configFile);
        task.resumeEnabled = true;
        task.overwrite = true;
        task.priority = 1;
        task.background = true;
        task.notifyEnabled = true;
        task.url = url;
        task.retryEnabled = true;

        downloader.download(task, new DownloadListener() {
            @Override
            public void onDone(DownloadTask task) {
                Logger.info(TAG, 1, "download config onDone : ", task.getStatus(), ", lastModifiedTime=", lastModifiedTime, ", newLastModifiedTime=", configFile.lastModified());

                super.onDone(task);
                // 状态 3 为下载完成
                if (3 == task.getStatus()) {
                    // If the downloaded copy leaves the timestamp unchanged, for example 1000
                    // before and 1000 after, no second parse runs; a file that did not exist
                    // before had a snapshot of 0, so it is parsed once written.
                    if (lastModifiedTime != configFile.lastModified()) {
                        parseLocalConfig();
                    }
                }
            }
        }, null);
    }

    // Reads config.json and walks "upload_file" until the first entry whose busi_name is
    // "common_config"; every other entry is skipped. A missing file or an empty or absent array
    // returns quietly, and malformed JSON is logged by the catch.
    private synchronized void parseLocalConfig() {
        Logger.debug(TAG, 1, "parseLocalConfig");

        File file = new File(configFilePath);
        if (!file.exists()) {
            Logger.error(TAG, 1, "parseLocalConfig, local config file not exist");
            return;
        }

        try {
            String jsonString = FileUtils.readFileAsString(file);

            JSONObject jsonConfig = new JSONObject(jsonString);
            JSONArray uploadArray = jsonConfig.optJSONArray("upload_file");
            if (uploadArray == null || uploadArray.length() <= 0) {
                return;
            }

            int length = uploadArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = uploadArray.getJSONObject(i);

                String key = item.optString("busi_name");
                String url = item.optString("file");

                if (TextUtils.isEmpty(key) || !"common_config".equals(key)) {
                    // 目前只处理 common_config 配置
                    continue;
                }
                // Returning here ends the whole loop, so an empty url also stops any later
                // common_config entry from being looked at.
                if (TextUtils.isEmpty(url)) {
                    // 文件 url 为空则不处理
                    return;
                }

                Uri uri = Uri.parse(url);
                List<String> paths = uri.getPathSegments();
                if (paths == null || paths.size() <= 0) {
                    return;
                }

                // The last path segment becomes the local name. For example,
                // ".../cfg/common_v2.json" gives "common_v2.json", stored at devConfigDir +
                // "common_config/common_v2.json".
                String fileName = paths.get(paths.size() - 1);
                // Rejecting separators and "." or ".." keeps the name a single file inside the
                // common_config folder, so the path cannot climb out of it.
                if (fileName.contains("/") || fileName.contains("\\") || ".".equals(fileName) || "..".equals(fileName)) {
                    return;
                }
                Logger.info(TAG, 1, "parseLocalConfig, key=", key, ", fileName=", fileName);

                String filePath = getLocalConfigItemFilePath(key, fileName);
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }

                File dstFile = new File(filePath);
                // Any existing file with this name counts as current, so a changed config is
                // fetched again only when its URL ends in a different file name.
                if (dstFile.exists()) {
                    // 本地文件已经存在
                    parseLocalCommonConfigFile(fileName);
                    return;
                }

                // 执行实际内容下载操作
                dstFile.getParentFile().mkdirs();
                // The URL is normalized only for the download itself; the file name was already
                // taken from the raw URL above.
                url = AccountManager.getInstance().normalize(url);
                DownloadTask task = new DownloadTask(url, dstFile);
                task.resumeEnabled = true;
                task.overwrite = true;
                task.priority = 1;
                task.background = true;
                task.notifyEnabled = true;
                task.url = url;
                task.retryEnabled = true;
                Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
                // With no downloader, nothing is fetched; the item is retried the next time
                // parseLocalConfig runs and finds the file still missing.
                if (downloader != null) {
                    downloader.download(task, new DownloadListener() {
                        @Override
                        public void onDone(DownloadTask task) {
                            Logger.warn(TAG, 1, "download common config onDone : " + task.getStatus());

                            super.onDone(task);
                            if (3 == task.getStatus()) {
                                parseLocalCommonConfigFile(fileName);
                            }
                        }
                    }, null);
                }

                // Only the first common_config entry is ever handled, whether or not a download
                // was started.
                return;
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "parseLocalConfig, exception=", e);
        }
    }

    // Joins devConfigDir, key, a separator and fileName, or returns null when either part is
    // empty. For example, "common_config" and "a.json" give devConfigDir + "common_config/a.json".
    private String getLocalConfigItemFilePath(String key, String fileName) {
        Logger.info(TAG, 1, "getLocalConfigItemFilePath, key=", key, ", fileName=", fileName);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fileName)) {
            return null;
        }

        return StoragePaths.devConfigDir + key + File.separator + fileName;
    }

    // Reads the cached common config file and overwrites the three fields. A read or JSON error is
    // logged and leaves all three untouched, because the opt lookups after a successful parse do
    // not throw.
    private synchronized void parseLocalCommonConfigFile(String fileName) {
        Logger.info(TAG, 1, "parseLocalCommonConfigFile, fileName=", fileName);

        if (TextUtils.isEmpty(fileName)) {
            Logger.error(TAG, 1, "parseLocalCommonConfigFile, fileName null");
            return;
        }

        String filePath = getLocalConfigItemFilePath("common_config", fileName);
        // filePath cannot be null here, since the key is a constant and fileName was checked as
        // non-empty above.
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.error(TAG, 1, "parseLocalCommonConfigFile, local config file not exist");
            return;
        }

        try {
            String jsonString = FileUtils.readFileAsString(file);

            JSONObject jsonConfig = new JSONObject(jsonString);
            jsErrorKeyword = jsonConfig.optString("js_error_keyword");
            weexPrerenderDisabled = "1".equals(jsonConfig.optString("weex_prerender_disable"));
            defaultWebShareIconUrl = jsonConfig.optString("default_web_share_icon");

            Logger.info(TAG, 1, "parseLocalCommonConfigFile, mJsErrorKeyword=", jsErrorKeyword, ", mDefaultWebShareIconUrl=", defaultWebShareIconUrl);
        } catch (Exception e) {
            Logger.error(TAG, 1, "parseLocalCommonConfigFile, exception=", e);
        }
    }

    public String getJsErrorKeyword() {
        return jsErrorKeyword;
    }

    public String getDefaultWebShareIconUrl() {
        return defaultWebShareIconUrl;
    }


}
