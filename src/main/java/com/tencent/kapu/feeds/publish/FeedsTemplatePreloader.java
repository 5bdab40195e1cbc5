/*
 * Starts background preloading of feed resources. For each face-comment config, it asks
 * ProfileNavigator to check and preload the praise resource and its zip. It then hands every
 * sticker entry to a download-only FeedsAvatarCreator. Finally it downloads missing template
 * images: buildDownloadPlan lists the URL and target file of each absent mini picture or
 * background for up to 20 templates, and preloadTemplates submits them as one DownloadTask.
 */
package com.tencent.kapu.feeds.publish;

import android.util.SparseArray;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.rscdata.EmojiConfig;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.rscdata.ResourceCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedsTemplatePreloader {

    /**
     * Reads the shared template map from ResourceCacheManager when the preloader is constructed.
     */
    private SparseArray<FeedsTemplateInfo> templates = ResourceCacheManager.getInstance().templateMap;
    /**
     * Type 0 makes the creator download stickers only; nothing is rendered.
     */
    private FeedsAvatarCreator avatarCreator = new FeedsAvatarCreator(0);

    private DownloadPlan buildDownloadPlan() {
        DownloadPlan plan = new DownloadPlan();

        // SparseArray indexes run in ascending key order, so with 35 templates only the 20 with
        // the lowest keys are checked. Each template adds zero, one or two downloads.
        int maxCount = Math.min(templates.size(), 20);

        for (int i = 0; i < maxCount; i++) {
            FeedsTemplateInfo mood = templates.valueAt(i);
            if (mood == null) continue;

            if (!templateFileExists(mood.miniPicName)) {
                plan.names.add(mood.miniPicUrl);
                // If two templates share a URL, the name is listed twice and the map keeps the
                // file given last.
                plan.files.put(mood.miniPicUrl, new File(StoragePaths.templatesDir + mood.miniPicName));
            }

            if (!templateFileExists(mood.backgroundName)) {
                plan.names.add(mood.backgroundUrl);
                plan.files.put(mood.backgroundUrl, new File(StoragePaths.templatesDir + mood.backgroundName));
            }

        }

        return plan;
    }

    private boolean templateFileExists(String fileName) {
        return new File(StoragePaths.templatesDir, fileName).exists();
    }

    public static String resolveTemplatePath(String fileName) {
        return StoragePaths.templatesDir + fileName;
    }

    /**
     * Praise resources and stickers are handled before the template checks, so they are preloaded
     * even when no templates are loaded.
     */
    public void preloadTemplates() {
        boolean ret;
        for (EmojiConfig value : ResourceCacheManager.getInstance().faceCommentMap.values()) {
            ret = ProfileNavigator.checkAndPreloadPraiseRsc(value.url, null);
            if (Logger.isDebugEnabled()) {
                Logger.info("FeedsTemplateRscPreloader", 2, "startDownload" + " checkAndPreloadPraiseRsc ret:" + ret + " url:" + value.url);
            }
            ret = ProfileNavigator.checkAndPreloadPraiseZipRsc(value.description);
            if (Logger.isDebugEnabled()) {
                Logger.info("FeedsTemplateRscPreloader", 2, "startDownload" + " checkAndPreloadPraiseZipRsc zipret:" + ret + " url:" + value.description);
            }
        }

        List<FeedsEmojiInfo> emojiList = new ArrayList<>();
        for (int i = 0; i < ResourceCacheManager.getInstance().stickerMap.size(); i++) {
            emojiList.add(ResourceCacheManager.getInstance().stickerMap.valueAt(i));
        }
        // If an earlier sticker run still has queued ids, prepareAvatars ignores this list.
        avatarCreator.prepareAvatars(emojiList);

        if (templates == null || templates.size() == 0) {
            return;
        }

        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader == null) {
            return;
        }

        DownloadPlan plan = buildDownloadPlan();
        if (null == plan || null == plan.names || null == plan.files) {
            return;
        }

        // When every template file is already on disk, no task is started.
        if (plan.names.size() == 0) {
            Logger.info("FeedsTemplateRscPreloader", 1, "no download task----");
            return;
        }

        // All missing files go into one task under the "kap_mood_template_download" key, in the
        // order of plan.names.
        final DownloadTask task = new DownloadTask(plan.names, plan.files, "kap_mood_template_download");

        task.allowResume = true;

        task.overwriteExisting = true;

        task.businessTag = "apollo_res";

        task.priority = 1;

        task.reportResult = true;

        task.verifyFile = true;
        task.checkNetwork = true;

        // The listener only logs; a failed file is not retried here.
        downloader.startDownload(task, new DownloadListener() {
            @Override
            public void onDoneFile(DownloadTask task) {
                super.onDoneFile(task);
                if (Logger.isDebugEnabled()) {
                    Logger.debug("FeedsTemplateRscPreloader", 2, "[onDoneFile], url:" + task.url);
                }
            }

            @Override
            public void onDone(DownloadTask task) {
                super.onDone(task);
                if (Logger.isDebugEnabled()) {
                    Logger.debug("FeedsTemplateRscPreloader", 2, "[onDone]");
                }
            }
        }, null);
    }

    /**
     * names fixes the download order, and files maps each URL to its destination under
     * templatesDir.
     */
    static class DownloadPlan {
        public ArrayList<String> names = new ArrayList<>();
        public Map<String, File> files = new HashMap<>();
    }
}
