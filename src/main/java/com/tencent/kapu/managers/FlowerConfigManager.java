/*
 * Holds the flower level table that callers search by sub-level. When nothing is in memory,
 * updateConfig first loads any copy already stored at getConfigPath on a background thread. It
 * then always downloads xydata.json to that same path and reloads it once the download finishes.
 * loadFlowerConfig reads the file as UTF-8 and passes it to FlowerConfig.fromJson, which builds
 * FlowerLevel objects with parseTopic. Lookups return null until one of these loads has succeeded.
 */
package com.tencent.kapu.managers;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowerConfigManager {

    /**
     * Null until a load succeeds; it is replaced whole, either by the cache read or by the
     * download callback, and never edited.
     */
    private FlowerConfig flowerConfig;

    private Downloader downloader;

    public static FlowerConfigManager getInstance() {
        return FlowerConfigManagerHolder.instance;
    }

    private FlowerConfigManager() {
        initDownloader();
    }

    private void initDownloader() {
        // The cache manager of the app runtime acts as the Downloader for the config file.
        downloader = KapuApp.getAppRuntime().getCacheManager();
    }

    /**
     * Returns the first level whose mSubLevel equals subLevel. It returns null when no config is
     * loaded or nothing matches; for example, levels with sub-levels 1, 2 and 3 and a subLevel of
     * 2 return the second level.
     */
    public FlowerLevel getLevelBySubLevel(int subLevel) {
        if (flowerConfig == null) {
            return null;
        }

        ArrayList<FlowerLevel> levelList = flowerConfig.levels;

        for (int i = 0; i < levelList.size(); i++) {
            FlowerLevel flowerLevel = levelList.get(i);
            if (flowerLevel.mSubLevel == subLevel) {
                return flowerLevel;
            }
        }
        return null;
    }



    /**
     * The cache read and the download share this path, which is why a finished download can simply
     * be read back from disk.
     */
    protected String getConfigPath() {
        String url = FileUtils.getFlowerDir() + "xydata.json";
        return url;
    }

    public void updateConfig() {
        // The cache read only fills an empty config. If the download callback has already assigned
        // one, the second null check inside the runnable stops the older file from overwriting it.
        if (flowerConfig == null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FlowerConfig flowerConfigTmp = loadFlowerConfig(getConfigPath());
                    if (flowerConfig == null && flowerConfigTmp != null) {
                        flowerConfig = flowerConfigTmp;
                    }
                }
            });
        }

        String url = AccountManager.getInstance().buildHttpUrl("xydata/cmshow/app/flowerConfig/xydata.json");
        final String configPath = getConfigPath();
        File file = new File(configPath);
        // Creates the flower directory before the download task writes the file into it.
        file.getParentFile().mkdirs();

        DownloadTask downloadTask = new DownloadTask(url, file);
        downloadTask.taskName = "flowerConfig";

        downloadTask.forceDownload = true;

        downloader.download(downloadTask, new DownloadListener() {
            @Override
            public void onDone(DownloadTask downloadTask) {
                Logger.info("TopicManager", 1, "updateFlowerConfig onDone : " + downloadTask.getState());
                super.onDone(downloadTask);
                // state 3: the download finished, reload the config from disk
                if (3 == downloadTask.getState()) {
                    FlowerConfig flowerConfigTmp = loadFlowerConfig(configPath);
                    // A failed read keeps the previous config instead of clearing it.
                    if (flowerConfigTmp != null) {
                        flowerConfig = flowerConfigTmp;
                    }
                }
            }
        }, null);
    }

    /**
     * Returns null for an empty path, for a file that readFileBytes returns no bytes for, or on
     * any exception; otherwise it returns whatever fromJson builds.
     */
    protected FlowerConfig loadFlowerConfig(String path) {

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            final File textFile = new File(path);
            byte[] buf = FileUtils.readFileBytes(textFile);

            if (buf != null) {
                String data = new String(buf, "utf-8");
                FlowerConfig config = FlowerConfig.fromJson(data);
                return config;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }




    public static class FlowerConfig {
        public ArrayList<FlowerLevel> levels;

        /**
         * For non-null input this never returns null. Bad JSON or a missing flowerLevel array
         * yields a config with an empty level list, and a failure part-way through keeps the
         * levels parsed before it.
         */
        public static FlowerConfig fromJson(String json) {
            if (json == null) {
                return null;
            }

            FlowerConfig config = new FlowerConfig();
            config.levels = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray levelList = jsonObject.optJSONArray("flowerLevel");
                if (levelList != null) {
                    for (int j = 0; j < levelList.length(); j++) {
                        JSONObject levelInfo = levelList.getJSONObject(j);
                        FlowerLevel tmpLevel = FlowerLevel.parseTopic(levelInfo);
                        if (tmpLevel != null) {
                            config.levels.add(tmpLevel);
                        }
                    }

                }
            } catch (Throwable t) {
                if (Logger.isDevelopLevel()) {
                    t.printStackTrace();
                }
            }
            return config;
        }
    }

    public static class FlowerLevel implements Serializable{
        public int mLevel;
        public int mSubLevel;
        public int mGrowValue;
        public int mOwnFontColor;
        public String mLevelName;
        public String mFriBgImg;
        public String mMixImg;

        /**
         * Missing numbers default to 0 and missing strings to empty; the two image paths are
         * turned into full URLs only when present.
         */
        public static FlowerLevel parseTopic(JSONObject data) {
            if (data == null) {
                return null;
            }

            FlowerLevel level = new FlowerLevel();
            level.mLevel = data.optInt("level", 0);
            level.mSubLevel = data.optInt("subLvl", 0);
            level.mGrowValue = data.optInt("growVal", 0);
            level.mLevelName = data.optString("levelName", "");
            level.mFriBgImg = data.optString("friBgImg", "");
            if (!TextUtils.isEmpty(level.mFriBgImg)) {
                level.mFriBgImg = AccountManager.getInstance().normalize("https://static.example/xydata" + level.mFriBgImg);
            }
            level.mMixImg = data.optString("mixImg", "");
            if (!TextUtils.isEmpty(level.mMixImg)) {
                level.mMixImg = AccountManager.getInstance().buildHttpUrl("xydata" + level.mMixImg);
            }

            // Without ownFontColor, mOwnFontColor stays 0; a value that Color.parseColor rejects
            // falls back to a fixed color instead.
            String strOwnFontColor = data.optString("ownFontColor", null);

            if (strOwnFontColor != null) {
                try {
                    level.mOwnFontColor = Color.parseColor(strOwnFontColor);
                } catch (Throwable e) {
                    level.mOwnFontColor = 0xff8d6961;
                }
            }

            return level;
        }
    }

    /**
     * Interface fields are implicitly static final, so the instance is created once, when
     * getInstance first touches this holder.
     */
    protected interface FlowerConfigManagerHolder {
        FlowerConfigManager instance = new FlowerConfigManager();
    }
}
