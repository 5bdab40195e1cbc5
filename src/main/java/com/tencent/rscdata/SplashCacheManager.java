/*
 * Keeps the splash screen to show at launch and applies the rest of a downloaded JSON app config.
 * One splash comes from that config file and is stored with an empty key prefix. Others arrive per
 * user through parseSplashForUid and are stored under the uid prefix. getSplash later reads one
 * back and returns a ResInfo, pointing video splashes at their downloaded local file. The same
 * config download also fills static chat presets, vibration and permission flags, recommendation
 * wordings, stranger recommendations, rank rules and the time-windowed text lists that
 * parseTextConfig loads once and pickTextItem chooses from.
 */
package com.tencent.rscdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.chat.ChatPresetPool;
import com.tencent.kapu.live.info.LiveRankRule;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UpdateManager;
import com.tencent.util.AppEnvironment;
import com.tencent.util.FileNameUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionPrefs;
import com.tencent.util.SystemInfo;
import com.tencent.weex.modules.SystemModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import proto.kapu.splash.SplashProto.SplashExtInfo;
import proto.kapu.splash.SplashProto.SplashResource;

public class SplashCacheManager {
    /**
     * Holds the config file, the default video, the per-splash video files and the explore images;
     * SplashInfo.getLocalPath and ExploreInfo build their paths on it.
     */
    private static final String splashDir = StoragePaths.resDir + "Splash/";
    private static final String configPath = splashDir + "config.json";
    private static final String defaultVideoPath = splashDir + "default_splash.mp4";

    /**
     * Created eagerly when the class loads, so the constructor's prefs reads and the download
     * restart happen on the first access to the class.
     */
    private static SplashCacheManager instance = new SplashCacheManager();

    /**
     * Backs the SplashInfo records; each field is a key made of the record's keyPrefix plus a
     * fixed suffix.
     */
    private final SharedPreferences prefs;

    /**
     * Map of all prefs entries read once in the constructor; getSplash reads per-user splashes
     * from it, not from prefs.
     */
    private Map<String, ?> mPrefsAll;

    /**
     * Stored under a key carrying the app version name, so it is read afresh for each app version.
     */
    private boolean defaultSplashPlayed;

    /**
     * Width over height of the portrait screen, used to pick the resource whose shape fits best;
     * it stays 0 when the portrait height is 0.
     */
    private float screenAspect;

    public static SplashCacheManager getInstance() {
        return instance;
    }

    /**
     * Field initializers, including context and splashInfo, run before this body, so both are
     * ready when the prefs are opened and the stored splash is loaded.
     */
    private SplashCacheManager() {
        long phHeight = SystemInfo.getPortraitHeight();
        if (phHeight != 0) {
            screenAspect = (float) SystemInfo.getPortraitWidth() / phHeight;
        }

        prefs = context.getSharedPreferences("splash_info", 0);
        mPrefsAll = prefs.getAll();
        defaultSplashPlayed = prefs.getBoolean(keyWithUid("default_splash_played"), false);

        // Reloads the config splash saved by an earlier parseJsonFile and, without forcing,
        // downloads its file again only if it is still in its time window and the local copy is
        // missing.
        splashInfo.loadFromPrefs();
        splashInfo.downloadVideo(false);
    }

    /**
     * Runs on the TaskExecutor. It picks, among the pushed resources, the one whose aspect ratio
     * is closest to the screen's and stores it under the uid prefix. A null extInfo, or a msgId
     * equal to the last acked one, stores an empty record instead, which clears that user's
     * splash. If no resource has a URL, or the chosen one is outside its time window, nothing is
     * written and the previous record stays.
     */
    public void parseSplashForUid(final String uid, final SplashExtInfo extInfo, final String jumpUrl, final long startTs, final long endTs,
                                  final int showTimeSec, final int msgId) {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SplashExtInfo upSplash = extInfo;
                // mMsgIdAcked is volatile because it is written by onSplashAcked and read here on
                // the executor's thread.
                if (upSplash != null && msgId != mMsgIdAcked) {
                    if (upSplash.getResourceList() != null) {
                        SplashInfo outInfo = null;
                        float minDelta = Float.MAX_VALUE;
                        for (int i = 0; i < upSplash.getResourceCount(); ++i) {
                            SplashResource sp = upSplash.getResource(i);
                            SplashInfo info = new SplashInfo(uid);
                            info.fillFromProto(sp);

                            if (TextUtils.isEmpty(info.resUrl)) {
                                continue;
                            }

                            // Example: with a 1080x2340 screen (aspect about 0.4615), a 720x1280
                            // resource (0.5625, delta about 0.101) loses to a 1080x2400 one (0.45,
                            // delta about 0.0115).
                            float aspect = ((float) info.width) / ((float) info.height);
                            if (Math.abs(aspect - screenAspect) < minDelta) {
                                minDelta = Math.abs(aspect - screenAspect);
                                outInfo = info;
                            }
                        }
                        if (outInfo != null) {
                            // The times are multiplied by 1000 before storage because isValid
                            // compares them with System.currentTimeMillis; for example 1700000000
                            // becomes 1700000000000.
                            outInfo.startTs = startTs * 1000L;
                            outInfo.endTs = endTs * 1000L;
                            outInfo.showTimeSec = showTimeSec;
                            outInfo.jumpUrl = jumpUrl;
                            outInfo.msgId = msgId;

                            Logger.info("SplashCacheManager", 2, "parseSplashForUid, get: ", outInfo, ", isValid=", outInfo.isValid());

                            if (outInfo.isValid()) {
                                outInfo.saveToPrefs();
                                // 只缓存视频,图片不缓存
                                if (outInfo.type == 3) {
                                    // The local file name comes from the URL's last path segment
                                    // with a "login_" prefix, so it stays apart from the config
                                    // splash file.
                                    outInfo.downloadVideo(false);
                                }
                            }
                        }
                    }
                } else {
                    // An empty record has an empty resUrl, so isValid fails for it and getSplash
                    // returns null for this uid.
                    SplashInfo invalid = new SplashInfo(uid);
                    invalid.saveToPrefs();

                    Logger.info("SplashCacheManager", 2, "parseSplashForUid, no splash, msgId=", msgId, ", mMsgIdAcked=", mMsgIdAcked);
                }
            }
        });
    }

    /**
     * Despite the name, the uid plays no part: for version name V, "default_splash_played" becomes
     * "V_default_splash_played".
     */
    private String keyWithUid(String key) {
        return AppEnvironment.getInstance().getVersionName() + "_" + key;
    }

    /**
     * A msgId of zero or less marks the default video (-1) or the config splash (stored msgId 0),
     * and the first such showing ends the default video for this app version.
     */
    public void onSplashShown(String uid, ResInfo info) {
        if (!defaultSplashPlayed && info.msgId <= 0) {
            defaultSplashPlayed = true;
            prefs.edit().putBoolean(keyWithUid("default_splash_played"), true).commit();

            // Deleting the file keeps getSplash from offering the default video again, even though
            // the flag alone would already stop it.
            new File(defaultVideoPath).delete();

            Logger.debug("SplashCacheManager", 1, "setSplashShown, mDefaultPlayed = true");
        }

        Logger.info("SplashCacheManager", 1, "setSplashShown, uid=", uid, ", ", info);
    }

    /**
     * Last pushed splash message id the user acknowledged; parseSplashForUid ignores a push
     * carrying this id.
     */
    private volatile int mMsgIdAcked;

    /**
     * Only pushed splashes (msgId above 0) are acked to UpdateManager, and the stored splash for
     * the uid is cleared only when it is still that same message, so a newer stored message
     * survives.
     */
    public void onSplashAcked(String uid, ResInfo info) {
        if (info.msgId > 0) {
            mMsgIdAcked = info.msgId;
            UpdateManager.getInstance().ackMessage(mMsgIdAcked);

            SplashInfo cur = new SplashInfo(uid);
            cur.loadFromPrefs();
            if (cur.msgId == mMsgIdAcked) {
                new SplashInfo(uid).saveToPrefs();
            }
        }

        Logger.info("SplashCacheManager", 1, "ackSplash, uid=", uid, ", ", info);
    }

    /**
     * Downloads the config JSON into configPath, overwriting the old copy, and hands it to
     * parseJsonFile through downloadListener; nothing is requested when the app runtime has no
     * downloader.
     */
    public void requestSplashConfig() {
        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader == null) {
            return;
        }

        // The directory must exist before the downloader writes configPath into it.
        new File(splashDir).mkdirs();
        File mSplashFile = new File(configPath);
        String commonUrl = "xydata/cmshow/app/kapuTerminalConf/xydata.json";
        String jsonUrl = AccountManager.getInstance().buildHttpUrl(commonUrl);

        DownloadTask task = new DownloadTask(jsonUrl, mSplashFile);

        task.overwrite = true;
        task.autoRetry = true;
        task.netPolicy = 1;
        task.resumable = true;
        task.silent = true;
        task.key = jsonUrl;
        downloader.download(task, downloadListener, null);

        Logger.info("SplashCacheManager", 1, "checkSplash, jsonUrl=", jsonUrl);

    }

    /**
     * parseJsonFile runs on every completion, whatever the task status, so a failed download still
     * re-parses whatever config file is already on disk.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDone(DownloadTask downloadTask) {
            super.onDone(downloadTask);

            if (Logger.isDebugEnabled()) {
                Logger.debug("SplashCacheManager", 2, "checkSplash task.getStatus:" + downloadTask.getStatus());
            }

            parseJsonFile();
        }
    };

    /**
     * An empty uid means the pre-login splash: the default video, if present and not yet played,
     * otherwise the config splash. A non-empty uid reads that user's record from mPrefsAll.
     * Non-video types return their remote URL as-is; type 3 returns a file URI only once the video
     * has been downloaded, else null.
     */
    public ResInfo getSplash(String uid) {
        SplashInfo info = null;

        if (TextUtils.isEmpty(uid)) {
            File defaultVideoFile = new File(defaultVideoPath);
            if (defaultVideoFile.exists() && !defaultSplashPlayed) {
                // Type 3 with showTimeSec 0, no jump URL and msgId -1, which onSplashShown
                // recognises as the default video.
                return new ResInfo(3, Uri.fromFile(defaultVideoFile).toString(), 0, null, -1);
            } else {
                info = splashInfo;
            }
        } else {
            info = new SplashInfo(uid);
            // Keys missing from the map leave the record's defaults, and a missing resUrl leaves
            // the record invalid.
            if (mPrefsAll != null) {
                info.fillFromMap(mPrefsAll);
            } else {
                info = null;
            }
        }

        if (info == null) {
            return null;
        }

        if (!info.isValid()) {
            return null;
        }

        if (info.type != 3) {
            return new ResInfo(info.type, info.resUrl, info.showTimeSec, info.jumpUrl, info.msgId);
        }

        // Video splashes are only served from the local cache, so a splash whose download has not
        // finished is skipped rather than streamed.
        final String filePath = info.getLocalPath();
        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            return null;
        }

        return new ResInfo(info.type, Uri.fromFile(videoFile).toString(), info.showTimeSec, info.jumpUrl, info.msgId);
    }

    /**
     * Reads the downloaded config and applies each known section in turn. Any exception jumps to
     * the catch, so the sections after the failing one, the splash update and parseTextConfig are
     * all skipped for this pass. Most sections replace their previous value only when their array
     * is present and non-empty.
     */
    private void parseJsonFile() {
        File splashFile = new File(configPath);
        if (!splashFile.exists()) {
            Logger.error("SplashCacheManager", 1, "parseJsonFile file is no exsit path:" + configPath);
            return;
        }

        try {
            String res = FileUtils.readTextFile(splashFile);

            JSONObject jsonObject = new JSONObject(res);

            // A null uid gives the empty key prefix, so this record is stored as the config
            // splash.
            SplashInfo info = new SplashInfo(null);

            // The config splash is always type 3, so getSplash serves it from a downloaded file.
            info.type = 3;

            JSONArray timeCheckArray = jsonObject.optJSONArray("slashScreenTime");

            if (timeCheckArray != null && timeCheckArray.length() > 0) {
                JSONObject timeObj = timeCheckArray.optJSONObject(0);

                // These are taken as they are, without the seconds-to-milliseconds step used for
                // pushed splashes, so isValid compares them directly with milliseconds.
                info.startTs = timeObj.optLong("startTs");
                info.endTs = timeObj.optLong("endTs");
            }

            JSONArray splashCache = jsonObject.optJSONArray("splashScreen");
            if (splashCache != null) {
                // Same closest-aspect choice as parseSplashForUid; the last winning entry's width,
                // height and URL are copied into info.
                float minDelta = Float.MAX_VALUE;
                for (int i = 0; i < splashCache.length(); ++i) {
                    JSONObject curObj = splashCache.getJSONObject(i);
                    int width = curObj.optInt("width");
                    int height = curObj.optInt("height");
                    String resUrl = curObj.optString("url");

                    float aspect = ((float) width) / ((float) height);
                    if (TextUtils.isEmpty(resUrl)) {
                        continue;
                    }

                    // A relative path gets "xydata" in front and goes through buildHttpUrl; for
                    // example "/video/a.mp4" becomes "xydata/video/a.mp4" before the call.
                    if (!resUrl.startsWith("http")) {
                        resUrl = "xydata" + resUrl;
                        resUrl = AccountManager.getInstance().buildHttpUrl(resUrl);
                    }
                    if (Math.abs(aspect - screenAspect) < minDelta) {
                        minDelta = Math.abs(aspect - screenAspect);

                        info.width = width;
                        info.height = height;
                        info.resUrl = resUrl;
                    }
                }
            }

            // 从这里解析震动等的配置
            JSONArray baseInfos = jsonObject.optJSONArray("kapuBaseInfo");
            if (baseInfos != null && baseInfos.length() > 0) {
                JSONObject baseInfo = baseInfos.getJSONObject(0);
                if (baseInfo != null) {
                    // A shock value of 1 allows vibration; any other value, including a missing
                    // key read as 0, turns it off.
                    int shock = baseInfo.optInt("shock");
                    if (Logger.isDebugEnabled()) Logger.info("SplashCacheManager", 2, "[vibrate], shock:", shock);
                    if (shock == 1){
                        SystemModule.sIsAllowVibrate = true;
                    } else {
                        SystemModule.sIsAllowVibrate = false;
                    }

                    // Written only when the key is present, so an absent key keeps whatever
                    // PermissionPrefs already holds.
                    if (baseInfo.has("weexEncry")) {
                        PermissionPrefs.put("weexEncry", baseInfo.optInt("weexEncry"));
                    }

                    if (baseInfo.has("weexCheckRandom")) {
                        PermissionPrefs.put("weexCheckRandom", baseInfo.optInt("weexCheckRandom"));
                    }
                }
            }

            JSONArray backgroundImageArray = jsonObject.optJSONArray("kapuC2CBackgroundImage");
            if (backgroundImageArray != null && backgroundImageArray.length() > 0) {
                JSONObject backImageObj = backgroundImageArray.optJSONObject(0);

                if (backImageObj != null) {
                    String backImage = backImageObj.optString("backImage");
                    if (!backImage.startsWith("http")) {
                        backImage = "xydata" + backImage;
                        backImage = AccountManager.getInstance().buildHttpUrl(backImage);
                    }
                    ChatPresetPool.defaultText = backImage;
                }
            }

            JSONArray defaultActionConfig = jsonObject.optJSONArray("kapuChatDefaultActionConfig");
            if (defaultActionConfig != null && defaultActionConfig.length() > 0) {
                JSONObject defaultActionConfigItem = defaultActionConfig.optJSONObject(0);

                if (defaultActionConfigItem != null) {
                    // Missing keys read as 0 through optInt.
                    ChatPresetPool.pageCount = defaultActionConfigItem.optInt("standUpID");
                    ChatPresetPool.lastIndex = defaultActionConfigItem.optInt("sitDownID");
                    ChatPresetPool.sendType = defaultActionConfigItem.optInt("waitingID");
                    ChatPresetPool.cooldown = defaultActionConfigItem.optInt("thinkingID");
                }
            }

            JSONArray doubleEntryActionConfig = jsonObject.optJSONArray("chatDoubleEntryActionConfig");
            if (doubleEntryActionConfig != null && doubleEntryActionConfig.length() > 0) {
                int length = doubleEntryActionConfig.length();
                // The array is sized to the JSON array, so any element that is not an object
                // leaves a null slot in it.
                ChatPresetPool.quickReplies = new ChatPresetPool.PresetEntry[length];
                for (int i = 0; i < length; i++) {
                    //把JSON数组的对象转化为JSONOnject
                    JSONObject itemObject = doubleEntryActionConfig.optJSONObject(i);
                    if (null != itemObject) {

                        int actionId = itemObject.optInt("actionId");
                        int actionType = itemObject.optInt("actionType");

                        ChatPresetPool.PresetEntry entry = new ChatPresetPool.PresetEntry();
                        entry.weight = actionId;
                        entry.priority = actionType;

                        ChatPresetPool.quickReplies[i] = entry;
                    }
                }
            }

            JSONArray randomActionConfig = jsonObject.optJSONArray("kapuInChatRandomActionConfig");
            if (randomActionConfig != null && randomActionConfig.length() > 0) {
                int length = randomActionConfig.length();
                ChatPresetPool.greetings = new ChatPresetPool.PresetEntry[length];
                for (int i = 0; i < length; i++) {
                    //把JSON数组的对象转化为JSONOnject
                    JSONObject itemObject = randomActionConfig.optJSONObject(i);
                    if (null != itemObject) {

                        int actionId = itemObject.optInt("actionId");
                        int actionType = itemObject.optInt("actionType");

                        ChatPresetPool.PresetEntry entry = new ChatPresetPool.PresetEntry();
                        entry.weight = actionId;
                        entry.priority = actionType;

                        ChatPresetPool.greetings[i] = entry;
                    }
                }
            }

            JSONArray keywordActionConfig = jsonObject.optJSONArray("kapuNewKeyworldActionConfig");
            if (keywordActionConfig != null && keywordActionConfig.length() > 0) {
                int length = keywordActionConfig.length();
                ChatPresetPool.keywordRules = new ChatPresetPool.PresetEntry[length];
                for (int i = 0; i < length; i++) {
                    //把JSON数组的对象转化为JSONOnject
                    JSONObject itemObject = keywordActionConfig.optJSONObject(i);
                    if (null != itemObject) {

                        int actionId = itemObject.optInt("actionId");
                        int actionType = itemObject.optInt("actionType");
                        String keywords = itemObject.optString("keyworlds");

                        ChatPresetPool.PresetEntry entry = new ChatPresetPool.PresetEntry();

                        entry.weight = actionId;
                        entry.priority = actionType;
                        // Example: "hi,hello" gives the keywords ["hi", "hello"]; an empty value
                        // leaves entry.keywords as the entry's default.
                        if (!TextUtils.isEmpty(keywords)) {
                            entry.keywords = keywords.split(",");
                        }
                        ChatPresetPool.keywordRules[i] = entry;
                    }
                }
            }

            JSONArray greeting = jsonObject.optJSONArray("userRecmdWording");
            if (greeting != null && greeting.length() > 0) {

                // Cleared only when a non-empty array arrives, so a config without this section
                // keeps the previous wordings.
                greetingWordings.clear();

                for (int i = 0; i < greeting.length(); i++) {
                    //把JSON数组的对象转化为JSONOnject
                    JSONObject itemObject = greeting.getJSONObject(i);
                    if (null != itemObject) {

                        String content = itemObject.optString("greeting");

                        if (!TextUtils.isEmpty(content)) {
                            greetingWordings.add(content);
                        }
                    }
                }
            }

            JSONArray searchGreeting = jsonObject.optJSONArray("userRecmdSearchWording");
            if (searchGreeting != null && searchGreeting.length() > 0) {

                searchWordings.clear();

                for (int i = 0; i < searchGreeting.length(); i++) {
                    //把JSON数组的对象转化为JSONOnject
                    JSONObject itemObject = searchGreeting.getJSONObject(i);
                    if (null != itemObject) {

                        String content = itemObject.optString("wording");

                        if (!TextUtils.isEmpty(content)) {
                            searchWordings.add(content);
                        }
                    }
                }
            }

            JSONArray interactBtnConf = jsonObject.optJSONArray("userRecmdInteractBtnConf");
            if (interactBtnConf != null && interactBtnConf.length() > 0) {
                JSONObject object = interactBtnConf.getJSONObject(0);
                // optString yields an empty string for a missing key, which skips the prefix and
                // keeps interactImageUrl empty.
                interactImageUrl = object.optString("img");
                if (!TextUtils.isEmpty(interactImageUrl)) {
                    interactImageUrl = "http://res.example/xydata" + interactImageUrl;
                }
                JSONArray arr = object.optJSONArray("msgs");
                // The messages and bubbles are replaced only by non-empty arrays; otherwise the
                // previous arrays stay.
                if (arr != null && arr.length() > 0) {
                    interactMsgs = new String[arr.length()];
                    for (int i = 0; i < arr.length(); ++i) {
                        interactMsgs[i] = arr.optString(i);
                    }
                }

                arr = object.optJSONArray("bubbles");
                if (arr != null && arr.length() > 0) {
                    interactBubbles = new String[arr.length()];
                    for (int i = 0; i < arr.length(); ++i) {
                        interactBubbles[i] = arr.optString(i);
                    }
                }
            }

            JSONArray strangerRecommendArray = jsonObject.optJSONArray("stranger_recmd");
            if (strangerRecommendArray != null && strangerRecommendArray.length() > 0) {
                // Built in a local list and published with a single assignment, so
                // getStrangerRecommends returns either the old list or the new one, never one half
                // filled.
                ArrayList<ExploreInfo> strangerRecommends = new ArrayList<>();
                for (int i = 0; i < strangerRecommendArray.length(); ++i) {
                    ExploreInfo exploreInfo = ExploreInfo.parse(strangerRecommendArray.getJSONObject(i));
                    if (exploreInfo != null) {
                        strangerRecommends.add(exploreInfo);
                        exploreInfo.downloadImages();
                    }
                }
                // Stays null until a config with this section has been parsed, so
                // getStrangerRecommends can return null.
                SplashCacheManager.this.strangerRecommends = strangerRecommends;
            }

            SplashCacheManager.this.rankDescs = LiveRankRule.parseRules(jsonObject.optJSONArray("weliveRoomRankDesc"));

            Logger.info("SplashCacheManager", 1, "parseJsonFile: ", info);

            // An expired or URL-less config splash leaves the stored one untouched.
            if (info.isValid()) {
                // equals compares only type and resUrl, so a config that changes only the time
                // window keeps the old record and its stored window; a new URL replaces the
                // record, saves it and force-downloads the file.
                if (!splashInfo.equals(info)) {
                    splashInfo = info;
                    splashInfo.saveToPrefs();
                    info.downloadVideo(true);
                }
            }

            // Called last so the text lists are read from the same file; after the first
            // successful load it returns at once.
            parseTextConfig();
        } catch (Exception e) {
            Logger.error("SplashCacheManager", 1, "parseJsonFile e:", e);
        }
    }

    /**
     * One stranger-recommendation card parsed from the config, whose background and icon images
     * are cached under splashDir.
     */
    public static class ExploreInfo {
        public String bgUrl;
        public String iconUrl;
        public String button;
        public ArrayList<String> subtitles;

        /**
         * Keeps only non-empty subtitles and turns relative image paths into full URLs the same
         * way parseJsonFile does.
         */
        public static ExploreInfo parse(JSONObject object) {
            if (object == null) {
                return null;
            }

            ExploreInfo exploreInfo = new ExploreInfo();
            exploreInfo.bgUrl = object.optString("bg");
            exploreInfo.iconUrl = object.optString("icon");
            exploreInfo.button = object.optString("button");
            exploreInfo.subtitles = new ArrayList<>();
            JSONArray subtitles = object.optJSONArray("subtitle");
            if (subtitles != null && subtitles.length() > 0) {
                for (int i = 0; i < subtitles.length(); ++i) {
                    String subtitle = subtitles.optJSONObject(i).optString("subtitle");
                    if (!TextUtils.isEmpty(subtitle)) {
                        exploreInfo.subtitles.add(subtitle);
                    }
                }
            }

            if (exploreInfo.bgUrl != null && !exploreInfo.bgUrl.startsWith("http")) {
                exploreInfo.bgUrl = "xydata" + exploreInfo.bgUrl;
                exploreInfo.bgUrl = AccountManager.getInstance().buildHttpUrl(exploreInfo.bgUrl);
            }
            if (exploreInfo.iconUrl != null && !exploreInfo.iconUrl.startsWith("http")) {
                exploreInfo.iconUrl = "xydata" + exploreInfo.iconUrl;
                exploreInfo.iconUrl = AccountManager.getInstance().buildHttpUrl(exploreInfo.iconUrl);
            }

            return exploreInfo;
        }

        /**
         * The "explore_bg_" and "explore_semb_" prefixes keep the two images of a card apart in
         * the shared directory; both paths are null when the URL is empty.
         */
        public String getBgPath() {
            if (!TextUtils.isEmpty(bgUrl)) {
                return splashDir + "explore_bg_" + FileNameUtil.toFileName(bgUrl);
            }
            return null;
        }

        public String getSemblancePath() {
            if (!TextUtils.isEmpty(iconUrl)) {
                return splashDir + "explore_semb_" + FileNameUtil.toFileName(iconUrl);
            }
            return null;
        }

        /**
         * Each image is fetched only when its file is missing, so an unchanged URL is downloaded
         * once and reused across config refreshes.
         */
        public void downloadImages() {
            Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
            if (downloader == null) {
                return;
            }

            if (getBgPath() != null) {
                File file = new File(getBgPath());
                if (!file.exists()) {
                    DownloadTask task = new DownloadTask(bgUrl, file);
                    task.overwrite = true;
                    task.autoRetry = true;
                    task.netPolicy = 1;
                    task.resumable = true;
                    task.silent = true;
                    Logger.info("SplashCacheManager", 2, "start download FindExploreInfo mBackgroundImageUrl, ", bgUrl);
                    downloader.download(task, new DownloadListener() {
                        @Override
                        public void onDone(DownloadTask task) {
                            super.onDone(task);
                            Logger.info("SplashCacheManager", 2, "FindExploreInfo download onDone, status=", task.getStatus(), ", ", bgUrl);
                        }
                    }, null);
                }

            }

            if (getSemblancePath() != null) {
                File file = new File(getSemblancePath());
                if (!file.exists()) {
                    DownloadTask task = new DownloadTask(iconUrl, file);
                    task.overwrite = true;
                    task.autoRetry = true;
                    task.netPolicy = 1;
                    task.resumable = true;
                    task.silent = true;
                    Logger.info("SplashCacheManager", 2, "start download FindExploreInfo mSemblanceImageUrl, ", iconUrl);
                    downloader.download(task, new DownloadListener() {
                        @Override
                        public void onDone(DownloadTask task) {
                            super.onDone(task);
                            Logger.info("SplashCacheManager", 2, "FindExploreInfo mSemblanceImageUrl download onDone, status=", task.getStatus(), ", ", iconUrl);
                        }
                    }, null);
                }
            }
        }
    }

    /**
     * Null until a config carrying stranger recommendations has been parsed.
     */
    public List<ExploreInfo> getStrangerRecommends() {
        return strangerRecommends;
    }

    public List<LiveRankRule> getRankDescs() {
        return rankDescs;
    }

    /**
     * The splash to show: type, URL or local file URI, display time in seconds, jump URL and
     * message id (-1 default video, 0 config splash, above 0 pushed).
     */
    public static class ResInfo {
        public final int type;
        public final String resUrl;
        public final int showTimeSec;
        public final String jumpUrl;
        public final int msgId;

        /**
         * Private, so getSplash is the only place that builds these.
         */
        private ResInfo(int type, String resUrl, int showTimeSec, String jumpUrl, int msgId) {
            this.type = type;
            this.resUrl = resUrl;
            this.showTimeSec = showTimeSec;
            this.jumpUrl = jumpUrl;
            this.msgId = msgId;
        }

        @Override
        public String toString() {
            return "ResInfo {" +
                    "mType=" + type +
                    ",mResUrl=" + resUrl +
                    ",mShowTimeSec=" + showTimeSec +
                    ",mJumpUrl=" + jumpUrl +
                    ",mMsgId=" + msgId +
                    "}";
        }
    }

    /**
     * One splash record tied to prefs by keyPrefix. It is filled from a proto, from prefs or from
     * the prefs map, and written back with saveToPrefs. It is an inner class because it uses the
     * outer prefs.
     */
    private class SplashInfo {
        int type;
        String resUrl = "";
        int width;
        int height;
        long startTs;
        long endTs;
        int showTimeSec;
        String jumpUrl = "";

        int msgId;

        /**
         * Empty for the config splash and the uid for a per-user one; it prefixes every prefs key
         * and, when non-empty, adds "login_" to the file name.
         */
        final String keyPrefix;

        SplashInfo(String uid) {
            if (TextUtils.isEmpty(uid)) {
                keyPrefix = "";
            } else {
                keyPrefix = uid;
            }
        }

        void fillFromProto(SplashResource sp) {
            width = sp.getWidth();
            height = sp.getHeight();
            type = sp.getType();
            resUrl = sp.getUrl().toStringUtf8();
        }

        /**
         * Both bounds are inclusive and in milliseconds; a fresh record has resUrl "" and a 0..0
         * window, so it is never valid.
         */
        boolean isValid() {
            long ts = System.currentTimeMillis();

            return !TextUtils.isEmpty(resUrl) && startTs <= ts && ts <= endTs;
        }

        String getLocalPath() {
            return splashDir + getFileName();
        }

        /**
         * Example: a URL ending in "/v/clip.mp4" gives "clip.mp4", or "login_clip.mp4" for a
         * per-user record.
         */
        String getFileName() {
            String fileName = resUrl.substring(resUrl.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(keyPrefix)) {
                fileName = "login_" + fileName;
            }
            return fileName;
        }

        /**
         * Missing keys fall back to "" or 0, which leaves the record invalid.
         */
        void loadFromPrefs() {
            resUrl = prefs.getString(keyPrefix + "res_url", "");
            startTs = prefs.getLong(keyPrefix + "start_ts", 0L);
            endTs = prefs.getLong(keyPrefix + "end_ts", 0L);
            width = prefs.getInt(keyPrefix + "res_width", 0);
            height = prefs.getInt(keyPrefix + "res_height", 0);
            type = prefs.getInt(keyPrefix + "res_type", 0);
            showTimeSec = prefs.getInt(keyPrefix + "res_show_time", 0);
            jumpUrl = prefs.getString(keyPrefix + "res_jump_url", "");
            msgId = prefs.getInt(keyPrefix + "res_msg_id", 0);
        }

        /**
         * Reads from the map snapshot instead of prefs; a key of the wrong type throws a
         * ClassCastException that is logged, leaving the fields set before it filled and the rest
         * at their defaults.
         */
        void fillFromMap(Map<String, ?> aMap) {
            try {
                resUrl = (String) aMap.get(keyPrefix + "res_url");
                if (aMap.get(keyPrefix + "start_ts") != null) {
                    startTs = (Long) aMap.get(keyPrefix + "start_ts");
                }

                if (aMap.get(keyPrefix + "end_ts") != null) {
                    endTs = (Long) aMap.get(keyPrefix + "end_ts");
                }
                if (aMap.get(keyPrefix + "res_width") != null) {
                    width = (Integer) aMap.get(keyPrefix + "res_width");
                }

                if (aMap.get(keyPrefix + "res_height") != null) {
                    height = (Integer) aMap.get(keyPrefix + "res_height");
                }
                if (aMap.get(keyPrefix + "res_type") != null) {
                    type = (Integer) aMap.get(keyPrefix + "res_type");
                }
                if (aMap.get(keyPrefix + "res_show_time") != null) {
                    showTimeSec = (Integer) aMap.get(keyPrefix + "res_show_time");
                }

                jumpUrl = String.valueOf(aMap.get(keyPrefix + "res_jump_url"));
                if (aMap.get(keyPrefix + "res_msg_id") != null) {
                    msgId = (Integer) aMap.get(keyPrefix + "res_msg_id");
                }
            } catch (Exception e) {
                Logger.error("SplashCacheManager", 1, e);
            }

        }

        /**
         * commit writes synchronously, so the record is on disk before the caller goes on to start
         * a download.
         */
        void saveToPrefs() {
            prefs.edit()
                    .putString(keyPrefix + "res_url", resUrl)
                    .putLong(keyPrefix + "start_ts", startTs)
                    .putLong(keyPrefix + "end_ts", endTs)
                    .putInt(keyPrefix + "res_width", width)
                    .putInt(keyPrefix + "res_height", height)
                    .putInt(keyPrefix + "res_type", type)
                    .putInt(keyPrefix + "res_show_time", showTimeSec)
                    .putString(keyPrefix + "res_jump_url", jumpUrl)
                    .putInt(keyPrefix + "res_msg_id", msgId)
                    .commit();
        }

        /**
         * Does nothing for an invalid record. force deletes any existing file so the new resource
         * is fetched from scratch; without force an existing file is kept and no task starts.
         */
        void downloadVideo(boolean force) {
            if (!isValid()) {
                return;
            }

            File localFile = new File(getLocalPath());

            if (force) {
                localFile.delete();
            } else {
                if (localFile.exists()) {
                    return;
                }
            }

            Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
            if (downloader == null) {
                return;
            }

            DownloadTask task = new DownloadTask(resUrl, localFile);

            task.overwrite = true;
            task.autoRetry = true;
            task.netPolicy = 1;
            task.resumable = true;
            task.silent = true;
            task.key = resUrl;

            Logger.info("SplashCacheManager", 2, "downloadVideo start, ", this, ", dst=", localFile.getAbsolutePath());
            downloader.download(task, new DownloadListener() {
                @Override
                public void onDone(DownloadTask task) {
                    super.onDone(task);

                    Logger.info("SplashCacheManager", 2, "downloadVideo onDone, status=", task.getStatus(), ", ", SplashInfo.this);
                }
            }, null);
        }

        /**
         * Only type and resUrl count; parseJsonFile relies on this to decide whether the config
         * splash changed.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SplashInfo info = (SplashInfo) o;

            return type == info.type && resUrl.equals(info.resUrl);
        }

        @Override
        public String toString() {
            return "SplashInfo {" +
                    "mType=" + type +
                    ",mResUrl=" + resUrl +
                    ",mWidth=" + width +
                    ",mHeight=" + height +
                    ",mStartTs=" + startTs +
                    ",mEndTs=" + endTs +
                    ",mShowTimeSec=" + showTimeSec +
                    ",mJumpUrl=" + jumpUrl +
                    ",mMsgId=" + msgId +
                    ",mKeyPrefix=" + keyPrefix +
                    "}";
        }
    }

    /**
     * The config splash. It is loaded in the constructor and replaced by parseJsonFile; volatile
     * because it is replaced from the download callback and read by getSplash.
     */
    private volatile SplashInfo splashInfo = new SplashInfo(null);

    /**
     * Wording lists refilled by parseJsonFile; an empty or missing section keeps the previous
     * contents.
     */
    private ArrayList<String> greetingWordings = new ArrayList<>();

    private ArrayList<String> searchWordings = new ArrayList<>();

    private List<LiveRankRule> rankDescs = new ArrayList<>();

    /**
     * Null until a config with recommendations has been parsed.
     */
    private ArrayList<ExploreInfo> strangerRecommends;

    private String interactImageUrl;

    private String[] interactMsgs;

    private String[] interactBubbles;

    /**
     * Turns one JSON object into a TextItem; parseTextConfig uses one parser for tips and
     * placeholders and another for banners.
     */
    private interface ItemParser {
        TextItem parse(JSONObject jsonObject);
    }

    /**
     * A text shown only while now lies within [startTs, endTs]; a higher priority wins, and
     * visible filters out banners that have isShow off.
     */
    public static class TextItem {
        public String text;
        public long startTs;
        public long endTs;
        public int priority;
        public boolean visible;

        private TextItem() {
        }
    }

    /**
     * Set after the first attempt, successful or not, so the text lists are filled at most once
     * per process.
     */
    private boolean textConfigLoaded;
    private Context context = BaseApplication.getContext();

    private List<TextItem> joinChatTips = new ArrayList<>();
    private List<TextItem> inputPlaceholders = new ArrayList<>();
    private List<TextItem> hotPartyBanners = new ArrayList<>();

    /**
     * Parses the tip, placeholder and banner lists from the config and sorts each by descending
     * priority, which pickTextItem depends on. It is synchronized with the public getters, so no
     * read sees a list that is half filled.
     */
    private synchronized void parseTextConfig() {
        if (textConfigLoaded) {
            return;
        }

        File splashFile = new File(configPath);
        // A missing file still marks the config as loaded, so the text lists stay empty for the
        // rest of the process.
        if (!splashFile.exists()) {
            textConfigLoaded = true;
            return;
        }

        try {
            String res = FileUtils.readTextFile(splashFile);

            JSONObject jsonObject = new JSONObject(res);

            // Sorts by descending priority; for example priorities 1, 5, 3 become 5, 3, 1.
            Comparator<TextItem> cmp = new Comparator<TextItem>() {
                @Override
                public int compare(TextItem o1, TextItem o2) {
                    return o2.priority - o1.priority;
                }
            };
            ItemParser parser = new ItemParser() {
                @Override
                public TextItem parse(JSONObject obj) {
                    TextItem item = new TextItem();
                    item.text = obj.optString("tipsText");
                    item.startTs = obj.optLong("startTs");
                    item.endTs = obj.optLong("endTs");
                    item.priority = obj.optInt("priority");
                    item.visible = true;
                    return item;
                }
            };
            JSONArray joinChatTipArray = jsonObject.optJSONArray("joinChatWorldTips");
            if (joinChatTipArray != null) {
                for (int i = 0; i < joinChatTipArray.length(); ++i) {
                    TextItem item = parser.parse(joinChatTipArray.getJSONObject(i));
                    joinChatTips.add(item);
                }
            }
            Collections.sort(joinChatTips, cmp);
            JSONArray inputPlaceholderArray = jsonObject.optJSONArray("inputBarPlaceholder");
            if (inputPlaceholderArray != null) {
                for (int i = 0; i < inputPlaceholderArray.length(); ++i) {
                    TextItem item = parser.parse(inputPlaceholderArray.getJSONObject(i));
                    inputPlaceholders.add(item);
                }
            }
            Collections.sort(inputPlaceholders, cmp);

            ItemParser bannerParser = new ItemParser() {
                @Override
                public TextItem parse(JSONObject obj) {
                    TextItem item = new TextItem();
                    item.text = obj.optString("bannerText");
                    item.startTs = obj.optLong("startTs");
                    item.endTs = obj.optLong("endTs");
                    // Banners take no priority, so all of them stay at 0 and the priority sort
                    // leaves their order unchanged.
                    item.visible = obj.optInt("isShow") == 1;
                    return item;
                }
            };
            JSONArray hotPartyBannersArray = jsonObject.optJSONArray("hotChatPartyBanner");
            if (hotPartyBannersArray != null) {
                for (int i = 0; i < hotPartyBannersArray.length(); ++i) {
                    TextItem item = bannerParser.parse(hotPartyBannersArray.getJSONObject(i));
                    // Only banners with isShow equal to 1 are kept.
                    if (item.visible) {
                        hotPartyBanners.add(item);
                    }
                }
            }
            Collections.sort(hotPartyBanners, cmp);
        } catch (Exception e) {
            Logger.error("SplashCacheManager", 1, "parseTextConfig e:", e);
        }

        // Also reached after an exception, so a parse failure is not retried and leaves whatever
        // items were added before it.
        textConfigLoaded = true;
    }

    /**
     * Keeps the items active now, takes the leading run that shares the first item's priority,
     * orders that run with cmpRandom and returns the first text. Example: active priorities [5, 5,
     * 3] keep the two items with 5 and return one of them. Returns null when nothing is active or
     * an exception occurs.
     */
    private static String pickTextItem(List<TextItem> items, Comparator<TextItem> cmpRandom) {
        try {
            long now = System.currentTimeMillis();
            List<TextItem> list = null;
            for (int i = 0; i < items.size(); ++i) {
                TextItem item = items.get(i);
                if (item.startTs <= now && now <= item.endTs) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(item);
                }
            }

            if (list == null || list.size() <= 0) {
                return null;
            }

            // items must already be sorted by descending priority, so the first active item
            // carries the highest active priority.
            int priority = list.get(0).priority;
            int i = 1;
            while (i < list.size()) {
                if (list.get(i).priority != priority) {
                    break;
                }
                ++i;
            }
            // subList is a view, so the sort below reorders those entries inside list itself.
            list = list.subList(0, i);
            Collections.sort(list, cmpRandom);

            return list.get(0).text;
        } catch (Exception e) {
            Logger.error("SplashCacheManager", 1, e);
        }

        return null;
    }

    /**
     * Loads the text config if needed, then picks among the active placeholders of the top
     * priority, with the comparator returning -1, 0 or 1 at random.
     */
    public synchronized String getRandomInputPlaceholder() {
        parseTextConfig();

        return pickTextItem(inputPlaceholders, new Comparator<TextItem>() {
            @Override
            public int compare(TextItem o1, TextItem o2) {
                return new Random().nextInt(3) - 1;
            }
        });
    }

    /**
     * Every banner shares priority 0, so all active banners compete and the one whose startTs is
     * closest to the moment the comparator was made comes first; for example, starts 10 min ago
     * and 2 min ago give the latter.
     */
    public synchronized String getNearestHotPartyBanner() {
        parseTextConfig();

        return pickTextItem(hotPartyBanners, new Comparator<TextItem>() {
            long initTime = System.currentTimeMillis();

            @Override
            public int compare(TextItem o1, TextItem o2) {
                return (int) (Math.abs(o1.startTs - initTime) - Math.abs(o2.startTs - initTime));
            }
        });
    }
}
