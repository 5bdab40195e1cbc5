/*
 * Checks a remote service for newer versions of downloadable resource packages, fetches each
 * result as a full file or as a binary patch applied to the old file, verifies its MD5, unzips or
 * copies it into place and records the new version. A local version is the larger of a
 * SharedPreferences integer and an entry in the res_version_info JSON file, except for the weex
 * package, whose config file version takes priority. A request goes out through sendCheckRequest,
 * and ContentUpdateObserver receives the reply. handleCheckResponse turns the reply into
 * NoahSourceInfo results on the executor, and updateResource chooses between a patch and a full
 * download. Every path ends in onContentCheckSuccess or onContentCheckFailed, which notify the
 * listener registered for the request id and update the login check list. The allChecking flag
 * blocks overlapping full checks until a reply arrives, and one handler thread runs weex package
 * work one task at a time.
 */
package com.tencent.rscdata;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.event.WeexConfigChangedEvent;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.FileManager;
import com.tencent.kapu.tinker.TinkerManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.open.base.BspatchUtil;
import com.tencent.util.AppEnvironment;
import com.tencent.util.DisplayUtil;
import com.tencent.util.Md5Utils;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionPrefs;
import com.tencent.util.net.NetworkUtil;
import com.tencent.weex.JsonConverter;
import com.tencent.weex.js.JsManager;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import proto.content.update.ContentUpdateProto.CheckRequest;
import proto.content.update.ContentUpdateProto.CheckResponse;
import proto.content.update.ContentUpdateProto.ContentInfo;
import proto.content.update.ContentUpdateProto.ContentResult;
import proto.content.update.ContentUpdateProto.DomainInfo;
import proto.content.update.ContentUpdateProto.PatchInfo;

public class ContentUpdateHandler
{
    /**
     * Minimum number of seconds between two non-forced full checks. The constructor replaces it
     * with a positive stored value, and onContentCheckSuccess or setCheckInterval can change it
     * later. It is static, so every caller in the process shares it.
     */
    public static int checkIntervalSeconds = 180;
    private static ContentUpdateHandler sInstance;
    /**
     * Listeners keyed by request id and held through soft references, so registering does not by
     * itself keep a listener alive. An entry is removed after its first callback.
     */
    private final SparseArray<SoftReference<ContentCheckListener>> checkListeners;
    /**
     * Holds per-key versions, the check interval, the timestamp of the last full check that was
     * sent and the default-resource unzip flag.
     */
    public final SharedPreferences contentPrefs;
    /**
     * Handler on the "WeexZipManager" thread started in the constructor. Weex package installs and
     * the bundle sign check are posted here, so they run one after another.
     */
    Handler handler;
    /**
     * Content keys still pending for requestId 10001. resetLoginCheckList seeds the list with the
     * id string itself, so it stays non-empty until the first item finishes.
     */
    protected ArrayList<String> loginCheckList;
    /**
     * onContentCheckSuccess asks it whether an allItem request belongs to it. The observer resets
     * its attempt count on a reply and calls retryLoad on an error.
     */
    private NoahHandler checkScheduler = new NoahHandler(this);
    /**
     * Guards unzipDefaultRes against a second entry while a call is still running.
     */
    private volatile boolean unzipping = false;
    /**
     * Set after a full check has been handed to the sender and cleared by the observer on reply or
     * error. While it is set, checkAllContentUpdate returns at once.
     */
    private volatile boolean allChecking;
    /**
     * Set while the default-resource task is queued or running, so repeated calls do not queue a
     * second task.
     */
    private volatile boolean checkingDefaultRsc = false;
    /**
     * Versions and update times in seconds, keyed by contentKey and updateTimeKey. It is read from
     * and written to res_version_info in the data directory.
     */
    JSONObject resVersionInfo = new JSONObject();
    /**
     * Parsed weex config. When it has a "version" key, getLocalVersion returns that value for the
     * weex package and ignores every other source.
     */
    JSONObject weexConfig = new JSONObject();
    private Runnable readResVersionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            readResVersionInfo();
        }
    };
    /**
     * Saves resVersionInfo on the executor. The old file is deleted before writing, so a failed
     * write leaves no file at all rather than a partly written one.
     */
    private Runnable saveResVersionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.info("RscContent_UpdateHandler", 1, "mSaveResVersionRunnable");
            if (resVersionInfo == null)
            {
                Logger.info("RscContent_UpdateHandler", 1, "mSaveResVersionRunnable mResVersionInfo == null");
                return;
            }
            // mkdirs makes sure the data directory exists before the file is created; it is
            // harmless when the directory is already there.
            File dir = new File(StoragePaths.dataDir);
            dir.mkdirs();
            File versionFile = new File(dir, "res_version_info");
            if (versionFile.exists()) {
                versionFile.delete();
            }
            FileOutputStream outputStream = null;
            try
            {
                String content;
                synchronized (resVersionInfo)
                {
                    content = resVersionInfo.toString();
                }
                if (TextUtils.isEmpty(content))
                {
                    Logger.info("RscContent_UpdateHandler", 1, "mSaveResVersionRunnable content == null");
                    return;
                }
                outputStream = new FileOutputStream(versionFile);
                outputStream.write(content.getBytes());
            }
            catch (Throwable writeError)
            {
                if (Logger.isColorLevel()) {
                    Logger.debug("RscContent_UpdateHandler", 2, writeError.getMessage());
                }
            }
            finally
            {
                // The stream is flushed and closed in finally, so it is released even when write
                // throws. A close error is only logged, and the success line below is still
                // written.
                if (outputStream != null) {
                    try
                    {
                        outputStream.flush();
                        outputStream.close();
                    }
                    catch (Throwable closeError)
                    {
                        if (Logger.isColorLevel()) {
                            Logger.debug("RscContent_UpdateHandler", 2, closeError.getMessage());
                        }
                    }
                }
            }
            Logger.info("RscContent_UpdateHandler", 1, "mSaveResVersionRunnable success");
        }
    };

    /**
     * Private, so instances come only from getInstance. A stored interval of 0 or less is ignored
     * and the default stays. The version file and weex config are read synchronously before the
     * handler thread starts.
     */
    private ContentUpdateHandler()
    {
        this.loginCheckList = new ArrayList<String>();
        this.contentPrefs = BaseApplication.getContext().getSharedPreferences("content_update", 0);
        int interval = this.contentPrefs.getInt("json_content_update_interval", 0);
        if (interval > 0) {
            checkIntervalSeconds = interval;
        }
        this.checkListeners = new SparseArray<SoftReference<ContentCheckListener>>();
        readResVersionInfo();
        HandlerThread handlerThread = new HandlerThread("WeexZipManager", 5);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        Logger.info("RscContent_UpdateHandler", 1, "RscContentUpdateHandler sJsonContentUpdateInterval:" + checkIntervalSeconds);
    }

    /**
     * Creates the single instance on first use. The method is synchronized so that two threads
     * cannot both construct one and start two handler threads.
     */
    public static synchronized ContentUpdateHandler getInstance()
    {
        if (sInstance == null) {
            sInstance = new ContentUpdateHandler();
        }
        return sInstance;
    }

    /**
     * Key for versions in both prefs and resVersionInfo. For example, (103, 1, "allItem") gives
     * "103_1_allItem", and an empty or null name gives "103_1".
     */
    public static String contentKey(int bizId, long itemId, String name)
    {
        if (TextUtils.isEmpty(name)) {
            return bizId + "_" + itemId;
        }
        return bizId + "_" + itemId + "_" + name;
    }

    /**
     * Same key with "_updateTime" added, e.g. "103_1_allItem_updateTime"; its value is the save
     * time in seconds.
     */
    public static String updateTimeKey(int bizId, long itemId, String name)
    {
        if (TextUtils.isEmpty(name)) {
            return bizId + "_" + itemId + "_updateTime";
        }
        return bizId + "_" + itemId + "_" + name + "_updateTime";
    }

    /**
     * Path built from the directory of bizId 100, item 1, name "all_room3D", with the json file
     * name appended.
     */
    public static String getRoom3DJsonPath()
    {
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1L;
        sourceInfo.name = "all_room3D";
        return sourceInfo.getDirPath() + "all_room3D.json";
    }

    /**
     * Directory that NoahSourceInfo.getDirPath computes for bizId 102, item 1, name
     * "androidShader".
     */
    public static String getShaderDirPath()
    {
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 102;
        sourceInfo.itemId = 1L;
        sourceInfo.name = "androidShader";
        return sourceInfo.getDirPath();
    }

    /**
     * Debug text of every stored preference, or an empty string when getAll returns null.
     */
    public String getPrefsDump()
    {
        Map allPrefs = this.contentPrefs.getAll();
        if (allPrefs == null) {
            return "";
        }
        return allPrefs.toString();
    }

    public int getLocalVersion(int bizId, long itemId, String name)
    {
        // The weex package uses only its config version when the config has one.
        if ((RscContentUtil.isWeexPkg(bizId, itemId, name)) && (this.weexConfig != null) && (this.weexConfig.has("version"))) {
            return this.weexConfig.optInt("version", 0);
        }
        // Otherwise both stores are read, and a missing entry counts as 0. The larger value wins:
        // prefs 5 and file 7 give 7, while prefs 5 and no file entry give 5.
        int prefsVersion = this.contentPrefs.getInt(contentKey(bizId, itemId, name), 0);
        int fileVersion = this.resVersionInfo.optInt(contentKey(bizId, itemId, name), 0);
        if (fileVersion <= prefsVersion) {
            fileVersion = prefsVersion;
        }
        return fileVersion;
    }

    /**
     * commit writes synchronously, so the caller waits for the disk write to finish.
     */
    public void saveVersionToPrefs(int bizId, long itemId, String name, int version)
    {
        this.contentPrefs.edit().putInt(contentKey(bizId, itemId, name), version).commit();
    }

    /**
     * Sets the prefs entry to 0 first, so the maximum in getLocalVersion follows the file from now
     * on. Without that, prefs 9 and a new version 4 would still report 9. Exceptions from put are
     * swallowed, and the log line is written either way.
     */
    public void saveContentVersion(int bizId, long itemId, String name, int version)
    {
        try
        {
            saveVersionToPrefs(bizId, itemId, name, 0);
            this.resVersionInfo.put(contentKey(bizId, itemId, name), version);
            this.resVersionInfo.put(updateTimeKey(bizId, itemId, name), System.currentTimeMillis() / 1000L);
            TaskExecutor.getInstance().execute(this.saveResVersionRunnable);
        }
        catch (Throwable ignored) {}
        Logger.info("RscContent_UpdateHandler", 1, "saveContentVersion " + contentKey(bizId, itemId, name) + " version:" + version);
    }

    /**
     * Like saveContentVersion, but its keys come from the source info and it leaves prefs
     * untouched, so a larger prefs value still wins in getLocalVersion. A null source info does
     * nothing.
     */
    public void saveResultVersion(NoahSourceInfo sourceInfo, int version)
    {
        if (sourceInfo != null)
        {
            try
            {
                this.resVersionInfo.put(sourceInfo.getVersionKey(), version);
                this.resVersionInfo.put(sourceInfo.getUpdateTimeKey(), System.currentTimeMillis() / 1000L);
                TaskExecutor.getInstance().execute(this.saveResVersionRunnable);
            }
            catch (Throwable ignored) {}
            Logger.info("RscContent_UpdateHandler", 1, "saveContentVersion " + sourceInfo.getVersionKey() + " version:" + version);
        }
    }

    /**
     * Returns false until setDefaultRscUnzipped has run under the current key.
     */
    public boolean hasUnzipDefaultRsc()
    {
        String key = getDefaultRscKey();
        boolean unzipped = this.contentPrefs.getBoolean(key, false);
        if (Logger.isColorLevel()) {
            Logger.debug("RscContent_UpdateHandler", 2, new Object[] { "hasUnzipDefaultRsc, key=", key, ", unziped=", Boolean.valueOf(unzipped) });
        }
        return unzipped;
    }

    public void setDefaultRscUnzipped()
    {
        this.contentPrefs.edit().putBoolean(getDefaultRscKey(), true).commit();
        if (Logger.isColorLevel()) {
            Logger.debug("RscContent_UpdateHandler", 2, new Object[] { "setDefaultRscUnZiped, key=", getDefaultRscKey() });
        }
    }

    /**
     * The key includes the app version name, so a flag set under one version name is not found
     * after it changes, and the defaults are unzipped again.
     */
    public String getDefaultRscKey()
    {
        return AppEnvironment.getInstance().getVersionName() + "_is_default_rsc_unzip_46";
    }

    /**
     * Full check that never zeroes the versions it sends.
     */
    public void checkBaseJsonUpdate(boolean forceCheck, int requestId)
    {
        checkAllContentUpdate(forceCheck, requestId, false);
    }

    /**
     * Queues checkDefaultRsc and then parseDefaultRsc on the executor. The flag is cleared only at
     * the end of that task.
     */
    public void checkDefaultRes()
    {
        Logger.debug("RscContent_UpdateHandler", 1, "checkDefaultRes mIsCheckingDefaultRsc:" + this.checkingDefaultRsc);
        if (this.checkingDefaultRsc) {
            return;
        }
        this.checkingDefaultRsc = true;
        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug("RscContent_UpdateHandler", 1, "checkDefaultRes start");
                RscContentUtil.checkDefaultRsc();
                RscContentUtil.parseDefaultRsc();
                ContentUpdateHandler.this.checkingDefaultRsc = false;
            }
        });
    }

    /**
     * The unzip part runs on the caller's thread, and only when no unzip is running and
     * AccountManager.getState() returns 0. Under the current key, the first run reloads versions,
     * unzips the bundled defaults and starts parsing in the background; later runs only call
     * checkDefaultRes. The weex bundle check is posted whatever the state is.
     */
    public void unzipDefaultRes()
    {
        Logger.info("RscContent_UpdateHandler", 1, "unzipDefaultRes start");
        if ((!this.unzipping) && (AccountManager.getState() == 0))
        {
            this.unzipping = true;
            if (!hasUnzipDefaultRsc())
            {
                Logger.info("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate start unzipDefaultRsc");
                // Versions are reloaded from disk before the bundled defaults are unzipped.
                readResVersionInfo();
                RscContentUtil.unzipDefaultRsc();
                RscContentUtil.parseDefaultRscAsync();
            }
            else
            {
                Logger.debug("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate has unzipDefaultRsc");
                checkDefaultRes();
            }
            this.unzipping = false;
        }
        // Verifies the weex bundle and resets its version when the check fails
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (JsonConverter.useLocalWeex)
                {
                    // The value comes from PermissionPrefs, and 0 or less is replaced by 8 before
                    // it is passed to checkBundleSign.
                    int weexRandom = (Integer) PermissionPrefs.get("weexCheckRandom", Integer.valueOf(0));
                    Logger.info("RscContent_UpdateHandler", 1, "checkBundle start weexRandom = " + weexRandom);
                    long startTime = System.currentTimeMillis();
                    boolean bundleValid = JsManager.getInstance().checkBundleSign(weexRandom <= 0 ? 8 : weexRandom);
                    long usedTime = System.currentTimeMillis() - startTime;
                    if (bundleValid) {
                        Logger.info("RscContent_UpdateHandler", 1, "checkBundle is right usedTime:" + usedTime);
                    } else {
                        Logger.error("RscContent_UpdateHandler", 1, "checkBundle is error usedTime:" + usedTime);
                        TraceReporter.report(9, 1);
                        // The stored version is set to 0 so the next check asks for the whole
                        // package. The in-memory config is cleared so getLocalVersion stops
                        // returning its version. The config file is deleted so readWeexConfig
                        // cannot restore it.
                        ContentUpdateHandler.this.saveContentVersion(101, 1L, "weexPkg", 0);
                        ContentUpdateHandler.this.weexConfig = new JSONObject();
                        File configFile = new File(RscContentUtil.getWeexConfigPath());
                        if (configFile.exists()) {
                            configFile.delete();
                        }
                        // The package directory itself is deleted only when "weexEncry" is above
                        // 0.
                        if (((Integer) PermissionPrefs.get("weexEncry", Integer.valueOf(0))).intValue() > 0)
                        {
                            Logger.error("RscContent_UpdateHandler", 1, "checkBundle is error del file start");
                            FileUtils.deleteFile(RscContentUtil.getWeexPkgDir());
                            Logger.error("RscContent_UpdateHandler", 1, "checkBundle is error del file end");
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs only when AccountManager is ready and no full check is in flight. Without the allItem
     * directory, or with its version at 0, only allItem is requested and the interval is not
     * checked. Otherwise allItem and every ItemInfo from ResourceCacheManager are sent together. A
     * missing directory sends version 0 and forces the check, and non-forced checks are skipped
     * within checkIntervalSeconds of the last send.
     */
    public void checkAllContentUpdate(boolean forceCheck, int requestId, boolean isForceUpdateAll)
    {
        boolean isWnsLogin = AccountManager.getInstance().isReady();
        Logger.debug("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate forceCheck:" + forceCheck + " requestId:" + requestId + "isForceUpdateAll:" + isForceUpdateAll + " isWnsLogin:" + isWnsLogin);
        if (!isWnsLogin) {
            return;
        }
        Logger.info("RscContent_UpdateHandler", 1, "checkContentUpdated checkBaseJsonUpdate forceCheck:" + forceCheck + " mAllChecking:" + this.allChecking);
        try
        {
            if (this.allChecking)
            {
                Logger.info("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate mAllChecking:true return");
                return;
            }
            List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
            // A missing directory makes the sent version 0 even when a version is stored, so the
            // server treats the item as absent.
            boolean allItemDirExist = NoahSourceInfo.isDirExist(103, 1L, "allItem");
            int allItemVersion = getLocalVersion(103, 1L, "allItem");
            if (isForceUpdateAll) {
                allItemVersion = 0;
            }
            ContentInfo allItemInfo = (ContentInfo) ContentInfo.newBuilder().setBizId(103).setItemId(1L)
                    .setName(ByteString.copyFrom("allItem", "UTF-8")).setVersion(!allItemDirExist ? 0 : allItemVersion).build();
            contentInfos.add(allItemInfo);
            Logger.debug("RscContent_UpdateHandler", 1, new Object[] { "checkBaseJsonUpdate stContInfo.mName=", InputMethodUtil.byteStringToString(allItemInfo.getName()), ", jsonVersion:", Integer.valueOf(allItemVersion), ", dirExist=", Boolean.valueOf(allItemDirExist) });
            // Without the base item list only that list is requested
            if ((!allItemDirExist) || (allItemVersion == 0))
            {
                if (sendCheckRequest(contentInfos, new ContentUpdateObserver(true, requestId)))
                {
                    this.allChecking = true;
                    // The timestamp is stored when the request is sent, not when a reply comes, so
                    // the interval counts from the send.
                    this.contentPrefs.edit().putLong("last_json_content_update_ts", System.currentTimeMillis()).commit();
                    Logger.info("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate save lastCheckContentUpdateTS:");
                }
                return;
            }
            for (ResourceCacheManager.ItemInfo itemInfo : ResourceCacheManager.getInstance().getItemInfos())
            {
                boolean dirExist = NoahSourceInfo.isDirExist(itemInfo.bizId, itemInfo.itemId, itemInfo.name);
                int version = getLocalVersion(itemInfo.bizId, itemInfo.itemId, itemInfo.name);
                if (isForceUpdateAll) {
                    version = 0;
                }
                ContentInfo contentInfo = (ContentInfo) ContentInfo.newBuilder().setBizId(itemInfo.bizId).setItemId(itemInfo.itemId)
                        .setName(ByteString.copyFrom(itemInfo.name, "UTF-8")).setVersion(!dirExist ? 0 : version).build();
                contentInfos.add(contentInfo);
                Logger.debug("RscContent_UpdateHandler", 1, new Object[] { "checkBaseJsonUpdate stContInfo.mName=", InputMethodUtil.byteStringToString(contentInfo.getName()), ", jsonVersion:", Integer.valueOf(version), ", dirExist=", Boolean.valueOf(dirExist) });
                // Any missing item directory makes this check bypass the interval.
                if (!dirExist) {
                    forceCheck = true;
                }
            }
            if (!forceCheck)
            {
                long now = System.currentTimeMillis();
                long lastCheckTime = this.contentPrefs.getLong("last_json_content_update_ts", 0L);
                // With an interval of 180 and a last check 100 seconds ago, 100000 < 180000, so
                // the check is skipped. A stored time that is not earlier than now never causes a
                // skip.
                if ((lastCheckTime < now) && (now - lastCheckTime < checkIntervalSeconds * 1000))
                {
                    Logger.info("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate no need check sJsonContentUpdateInterval:" + checkIntervalSeconds);
                    return;
                }
            }
            if (sendCheckRequest(contentInfos, new ContentUpdateObserver(true, requestId)))
            {
                this.allChecking = true;
                this.contentPrefs.edit().putLong("last_json_content_update_ts", System.currentTimeMillis()).commit();
                Logger.info("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate save lastCheckContentUpdateTS:");
            }
            else
            {
                // When nothing was sent (no network or an empty list), the
                // TinkerManager.PatchCleaner flag is reset here, because no observer reply will do
                // it.
                TinkerManager.PatchCleaner.resetFlagToCleanPatch("checkBaseJsonUpdate");
            }
        }
        catch (Exception e)
        {
            // Checked exceptions such as an unknown encoding in ByteString.copyFrom end here, and
            // allChecking stays as it was.
            Logger.exception("RscContent_UpdateHandler", 1, e, new Object[0]);
        }
    }

    /**
     * Returns false without sending when the network is unavailable or the list is null or empty.
     * Otherwise it hands the request to WnsRequestSender and returns true, which only means it was
     * handed over. The reply arrives later through the observer.
     */
    private boolean sendCheckRequest(List<ContentInfo> contentInfos, ContentUpdateObserver observer)
    {
        if ((!NetworkUtil.isNetworkAvailable()) || (contentInfos == null) || (contentInfos.size() == 0)) {
            return false;
        }
        CheckRequest request = (CheckRequest) CheckRequest.newBuilder().setCheckType(1).addAllContentInfo(contentInfos).build();
        WnsRequestSender.getInstance().sendRequest("cmshowar_content_update.check", request, CheckResponse.newBuilder().build(), observer);
        return true;
    }

    /**
     * Single-item check with no interval and no allChecking gate; its observer has checkAll false,
     * so the reply leaves allChecking alone. It does not look at the directory, so a missing
     * directory still sends the stored version unless forceUpdate is set. Any exception returns
     * false.
     */
    public boolean checkContentUpdate(int bizId, long itemId, String name, int requestId, boolean forceUpdate)
    {
        Logger.info("RscContent_UpdateHandler", 1, "checkBaseJsonUpdate requestId:" + requestId + " name:" + name);
        try
        {
            List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
            int version = getLocalVersion(bizId, itemId, name);
            if (forceUpdate) {
                version = 0;
            }
            ContentInfo contentInfo = (ContentInfo) ContentInfo.newBuilder().setBizId(bizId).setItemId(itemId).setName(ByteString.copyFrom(name, "UTF-8")).setVersion(version).build();
            contentInfos.add(contentInfo);
            Logger.debug("RscContent_UpdateHandler", 1, new Object[] { "checkContentUpdate stContInfo.mName=", InputMethodUtil.byteStringToString(contentInfo.getName()), ", jsonVersion:", Integer.valueOf(version) });
            return sendCheckRequest(contentInfos, new ContentUpdateObserver(false, requestId));
        }
        catch (Exception e)
        {
            Logger.exception("RscContent_UpdateHandler", 1, e, new Object[0]);
            return false;
        }
    }

    /**
     * A null list does nothing. Each item is sent with version 0 when forced or when its directory
     * is missing. allChecking is set only for checkAll requests that were sent, and this method
     * neither reads that flag nor applies the interval.
     */
    public void checkItemsUpdate(boolean checkAll, List<ResourceCacheManager.ItemInfo> itemInfos, int requestId, boolean forceUpdate)
    {
        if (itemInfos == null) {
            return;
        }
        try
        {
            Logger.info("RscContent_UpdateHandler", 1, "checkContentUpdate itemInfos:" + itemInfos);
            List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
            for (ResourceCacheManager.ItemInfo itemInfo : itemInfos)
            {
                boolean dirExist = NoahSourceInfo.isDirExist(itemInfo.bizId, itemInfo.itemId, itemInfo.name);
                int version = getLocalVersion(itemInfo.bizId, itemInfo.itemId, itemInfo.name);
                if (forceUpdate || !dirExist) {
                    version = 0;
                }
                contentInfos.add((ContentInfo) ContentInfo.newBuilder().setBizId(itemInfo.bizId).setItemId(itemInfo.itemId).setName(ByteString.copyFrom(itemInfo.name, "UTF-8")).setVersion(version).build());
                Logger.debug("RscContent_UpdateHandler", 2, new Object[] { "checkContentUpdate req itemName: ", itemInfo.name, ", bizId: ", Integer.valueOf(itemInfo.bizId), ", itemId: ", Long.valueOf(itemInfo.itemId), ", jsonVer: ", Integer.valueOf(version) });
            }
            if (sendCheckRequest(contentInfos, new ContentUpdateObserver(checkAll, requestId)) && checkAll) {
                this.allChecking = true;
            }
        }
        catch (Exception e)
        {
            Logger.exception("RscContent_UpdateHandler", 1, e, new Object[0]);
        }
    }

    /**
     * A null response is ignored with no listener callback. Otherwise the conversion runs on the
     * executor rather than on the callback thread.
     */
    private void handleCheckResponse(final int requestId, final CheckResponse response, final boolean isCheckAll)
    {
        if (response != null) {
            TaskExecutor.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Maps domain ids to the download host used to build the file urls
                    SparseArray<String> domainMap = new SparseArray<String>();
                    List<DomainInfo> domains = response.getDomainList();
                    // Domains with an empty or null name are left out. A result whose domainId has
                    // no entry passes a null domain to buildDownloadUrl.
                    if (domains != null && !domains.isEmpty())
                    {
                        for (DomainInfo domainInfo : domains)
                        {
                            if (domainInfo != null)
                            {
                                String domain = InputMethodUtil.byteStringToString(domainInfo.getDomain());
                                if ((domain != null) && (!domain.isEmpty())) {
                                    domainMap.put(domainInfo.getId(), domain);
                                }
                            }
                        }
                    }
                    List<NoahSourceInfo> results = new ArrayList<NoahSourceInfo>();
                    List<ContentResult> contentResults = response.getResultList();
                    if (contentResults != null && !contentResults.isEmpty())
                    {
                        for (ContentResult contentResult : contentResults)
                        {
                            if (contentResult != null)
                            {
                                NoahSourceInfo sourceInfo = new NoahSourceInfo();
                                sourceInfo.itemId = contentResult.getItemId();
                                sourceInfo.bizId = contentResult.getBizId();
                                sourceInfo.name = InputMethodUtil.byteStringToString(contentResult.getName());
                                sourceInfo.version = contentResult.getVersion();
                                sourceInfo.domainId = contentResult.getDomainId();
                                sourceInfo.fileName = InputMethodUtil.byteStringToString(contentResult.getFileName());
                                // The full-file url is built for every result, so a patch result
                                // can still fall back to downloadAllZip.
                                sourceInfo.downloadFileUrl = NoahSourceInfo.buildDownloadUrl(domainMap.get(sourceInfo.domainId), sourceInfo.itemId, sourceInfo.version, sourceInfo.fileName);
                                sourceInfo.isPatch = contentResult.getIsPatch() == 1;
                                // Starts as our own recorded version. For patch results it is
                                // replaced by the server's old version, naming the base the patch
                                // was made from.
                                sourceInfo.localVersion = ContentUpdateHandler.this.getLocalVersion(sourceInfo.bizId, sourceInfo.itemId, sourceInfo.name);
                                sourceInfo.md5 = InputMethodUtil.byteStringToString(contentResult.getMd5());
                                PatchInfo patchInfo = contentResult.getPatchInfo();
                                if (patchInfo != null)
                                {
                                    if (sourceInfo.isPatch) {
                                        sourceInfo.localVersion = patchInfo.getOldVersion();
                                    }
                                    // When the server embeds the patch bytes, they are copied so
                                    // updateResource can apply the patch without a download.
                                    if ((patchInfo.getPatchData() != null) && (!patchInfo.getPatchData().isEmpty()))
                                    {
                                        sourceInfo.patchData = patchInfo.getPatchData().toByteArray();
                                        sourceInfo.patchSize = patchInfo.getPatchSize();
                                    }
                                    sourceInfo.patchFileName = InputMethodUtil.byteStringToString(patchInfo.getPatchFileName());
                                    // The patch url uses the same domain, item and new version as
                                    // the full file, with the patch file name.
                                    sourceInfo.downloadPatchFileUrl = NoahSourceInfo.buildDownloadUrl(domainMap.get(sourceInfo.domainId), sourceInfo.itemId, sourceInfo.version, sourceInfo.patchFileName);
                                }
                                // Every result carries the response-wide interval, and
                                // onContentCheckSuccess applies it only for full checks.
                                sourceInfo.checkServerInterval = response.getCheckInterval();
                                sourceInfo.isCheckAll = isCheckAll;
                                sourceInfo.requestId = requestId;
                                results.add(sourceInfo);
                                Logger.debug("RscContent_UpdateHandler", 2, "checkContentUpdate rsp " + sourceInfo.toString());
                                // For requestId 10001, every result except allItem is recorded as
                                // pending. onLoginCheckItemFinished removes it when that item
                                // succeeds or fails.
                                if ((requestId == 10001) && (!"allItem".equals(sourceInfo.name)))
                                {
                                    ContentUpdateHandler.this.loginCheckList.add(ContentUpdateHandler.contentKey(sourceInfo.bizId, sourceInfo.itemId, sourceInfo.name));
                                    if (Logger.isDevelopLevel()) {
                                        Logger.debug("RscContent_UpdateHandler", 2, "LoginCheckList need update:" + ContentUpdateHandler.contentKey(sourceInfo.bizId, sourceInfo.itemId, sourceInfo.name));
                                    }
                                }
                            }
                        }
                    }
                    // Each result is downloaded or patched independently, and every one of them
                    // ends in a success or failure callback.
                    if (!results.isEmpty())
                    {
                        ContentUpdateHandler.this.updateResource(requestId, results);
                    }
                    else
                    {
                        // No results means nothing is newer. The listener gets success false with
                        // isUpToDate true.
                        ContentUpdateHandler.this.onContentCheckFailed(requestId, true, null);
                        Logger.info("RscContent_UpdateHandler", 1, "no need update");
                    }
                }
            });
        }
    }

    /**
     * A later registration under the same id replaces the earlier one. The listener must be
     * registered before the reply finishes processing, or it is never called.
     */
    public void addCheckListener(int requestId, ContentCheckListener listener)
    {
        Logger.info("RscContent_UpdateHandler", 1, "addChecListener requestId:" + requestId + " checkContentListener:" + listener);
        synchronized (this.checkListeners)
        {
            this.checkListeners.put(requestId, new SoftReference<ContentCheckListener>(listener));
            return;
        }
    }

    /**
     * A null list leads to onContentCheckSuccess with null, which returns at once, so no listener
     * is called. An empty list or a missing downloader returns with no callback either. A patch
     * result is applied in place from embedded bytes, or its patch is downloaded first; a full
     * result, or a failed patch, goes to downloadAllZip.
     */
    private void updateResource(int requestId, List<NoahSourceInfo> results)
    {
        if (results != null)
        {
            if (Logger.isColorLevel()) {
                Logger.debug("RscContent_UpdateHandler", 2, "updateResource checkResults:" + results.size());
            }
            if (results.isEmpty()) {
                return;
            }
            if (KapuApp.getAppRuntime().getCacheManager() == null) {
                return;
            }
            for (NoahSourceInfo result : results)
            {
                if (result == null) {
                    continue;
                }
                Logger.info("RscContent_UpdateHandler", 1, "updateResource key:" + result.getVersionKey() + " isNewStorageStructure:" + result.isNewStorageStructure() + " mIsPatch:" + result.isPatch + " hasPatchData:" + (result.patchData != null));
                // Under the new storage structure the file goes to a temp path, and
                // checkAndUnzipDownloadedResource later renames its folder into place. Otherwise
                // it goes straight to the final download path.
                File targetFile = new File(result.isNewStorageStructure() ? result.getTempDownloadPath() : result.getDownloadFilePath());
                targetFile.getParentFile().mkdirs();
                // Any earlier file at the target is removed, so bspatch or the download starts
                // from nothing.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                String oldFilePath = result.getOldFilePath();
                // bspatch needs the old file as its base, so a missing old file turns the patch
                // into a full download.
                if (result.isPatch && !new File(oldFilePath).exists())
                {
                    result.isPatch = false;
                    Logger.error("RscContent_UpdateHandler", 1, "updateResource old version File no exist :" + oldFilePath);
                }
                if (result.isPatch)
                {
                    if (result.patchData != null)
                    {
                        String patchFilePath;
                        if (result.isNewStorageStructure()) {
                            patchFilePath = result.getTempPatchPath();
                        } else {
                            patchFilePath = result.getPatchFilePath();
                        }
                        // The embedded bytes are written to a patch file first, because
                        // BspatchUtil.patch works on paths. A write or patch failure falls back to
                        // downloadAllZip.
                        if (FileUtils.writeBytesToFile(result.patchData, patchFilePath))
                        {
                            if (BspatchUtil.patch(oldFilePath, patchFilePath, targetFile.getAbsolutePath()))
                            {
                                Logger.info("RscContent_UpdateHandler", 2, "updateResource BspatchUtil.patch success path:" + targetFile.getAbsolutePath());
                                onResourceDownloaded(requestId, result, targetFile.getAbsolutePath(), true);
                                continue;
                            }
                            Logger.error("RscContent_UpdateHandler", 1, "updateResource BspatchUtil.patch failed path:" + targetFile.getAbsolutePath());
                            downloadAllZip(requestId, result);
                            continue;
                        }
                        Logger.error("RscContent_UpdateHandler", 1, "updateResource create patchFile failure.");
                        downloadAllZip(requestId, result);
                        continue;
                    }
                    downloadZipAndPatch(requestId, result);
                    continue;
                }
                downloadAllZip(requestId, result);
            }
        }
        else
        {
            onContentCheckSuccess(requestId, null);
        }
    }

    /**
     * Compares the file's MD5 with the expected one; an empty expected value is accepted. A zip is
     * unzipped next to itself, and any other file is copied under fileName. Under the new storage
     * structure the temp folder is then renamed to the version folder, and success is reported. An
     * MD5 mismatch on patched output retries as a full download, and other mismatches and
     * exceptions report failure. An OutOfMemoryError only deletes the file and logs.
     */
    private void checkAndUnzipDownloadedResource(int requestId, NoahSourceInfo result, String downloadFilePath, boolean isFromPatch)
    {
        Logger.info("RscContent_UpdateHandler", 1, "checkAndUnzipDownloadedResource requestId:" + requestId + " isFromPatch:" + isFromPatch + " downloadFilePath:" + downloadFilePath + " result:" + result);
        File downloadFile = new File(downloadFilePath);
        try
        {
            String dstMd5 = Md5Utils.getFileMd5(downloadFilePath);
            if (Logger.isColorLevel()) {
                Logger.debug("RscContent_UpdateHandler", 2, " checkAndUnzipDownloadedResource onDone dstMd5:" + dstMd5 + " result.mMd5:" + result.md5);
            }
            if (isMd5Match(result, dstMd5))
            {
                if (needUnzip(result))
                {
                    DisplayUtil.unzip(downloadFile.getAbsolutePath(), downloadFile.getParent());
                    if (Logger.isColorLevel()) {
                        Logger.debug("RscContent_UpdateHandler", 2, "checkAndUnzipDownloadedResource unZipFile ok file dstpath:" + downloadFile.getAbsolutePath());
                    }
                }
                else
                {
                    Logger.info("RscContent_UpdateHandler", 1, "checkAndUnzipDownloadedResource no need unzip copy:" + (result.isNewStorageStructure()
                            ? FileUtils.copyFileByPath(downloadFile.getAbsolutePath(), downloadFile.getParentFile().getAbsolutePath() + File.separator + result.fileName)
                            : FileUtils.copyFileByPath(downloadFile.getAbsolutePath(), result.getDirPath() + result.fileName)));
                }
                if (result.isNewStorageStructure())
                {
                    // The version folder sits in the item directory and takes the temp folder's
                    // contents by rename, not by copy.
                    File versionDir = new File(result.getDirPath(), result.getVersionDirName());
                    boolean renamed = downloadFile.getParentFile().renameTo(versionDir);
                    Logger.info("RscContent_UpdateHandler", 1, "checkAndUnzipDownloadedResource rename TempPath isSuccess:" + renamed + " tempPath:" + downloadFile.getParentFile().getAbsolutePath() + " dstPath:" + versionDir.getAbsolutePath());
                    // Success below is reported whether or not the rename worked; only the cleanup
                    // depends on it. The cleanup keeps the new version folder and both temp
                    // folders.
                    if (renamed)
                    {
                        ArrayList<String> keepNames = new ArrayList<String>();
                        keepNames.add(result.getVersionDirName());
                        keepNames.add("updateTemp");
                        keepNames.add("downloadTemp");
                        FileManager.getInstance().clearFolderWhenNextAppStart(result.getDirPath(), keepNames);
                    }
                }
                onContentCheckSuccess(result.requestId, result);
            }
            else
            {
                Logger.error("RscContent_UpdateHandler", 1, "checkAndUnzipDownloadedResource dstMd5 != result.mMd5");
                // Patched output that fails the MD5 check gets one full download. downloadAllZip
                // passes isFromPatch false, so a second mismatch ends in failure and the fallback
                // cannot repeat.
                if (isFromPatch) {
                    downloadAllZip(requestId, result);
                } else {
                    onContentCheckFailed(result.requestId, false, result);
                }
            }
        }
        catch (Exception e)
        {
            // The bad file is deleted so a later attempt does not find it.
            downloadFile.delete();
            if (Logger.isColorLevel()) {
                Logger.debug("RscContent_UpdateHandler", 2, "checkAndUnzipDownloadedResource unZipFile file error path->" + downloadFile.getAbsolutePath() + e.getMessage());
            }
            onContentCheckFailed(requestId, false, result);
        }
        catch (OutOfMemoryError e)
        {
            downloadFile.delete();
            if (Logger.isColorLevel()) {
                Logger.debug("RscContent_UpdateHandler", 2, "checkAndUnzipDownloadedResource unZipFile file error path->" + downloadFile.getAbsolutePath() + e.getMessage());
            }
        }
    }

    /**
     * Weex results are checked on the handler thread, in order with the bundle check posted by
     * unzipDefaultRes. Other results are checked on the calling thread, which is the download
     * callback or the executor.
     */
    private void onResourceDownloaded(final int requestId, final NoahSourceInfo result, final String downloadFilePath, final boolean isFromPatch)
    {
        Logger.info("RscContent_UpdateHandler", 1, "onResourceDownloaded");
        if (RscContentUtil.isWeexPkg(result.bizId, result.itemId, result.name))
        {
            Logger.info("RscContent_UpdateHandler", 1, "onResourceDownloaded weex");
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ContentUpdateHandler.this.checkAndUnzipDownloadedResource(requestId, result, downloadFilePath, isFromPatch);
                }
            });
        }
        else
        {
            checkAndUnzipDownloadedResource(requestId, result, downloadFilePath, isFromPatch);
        }
    }

    /**
     * True only when the placeholder and every recorded key have been removed. The list starts
     * empty, so this is also true before any reset.
     */
    public boolean isLoginCheckListEmpty()
    {
        return this.loginCheckList.size() == 0;
    }

    /**
     * Adds the id string "10001" as a placeholder, so the list is non-empty until the first item
     * from that request finishes.
     */
    public void resetLoginCheckList()
    {
        this.loginCheckList.clear();
        this.loginCheckList.add(String.valueOf(10001));
    }

    /**
     * Acts only for requestId 10001 and a non-null result other than allItem. It removes the
     * item's key and the placeholder together, so the placeholder goes with the first finished
     * item.
     */
    public void onLoginCheckItemFinished(int requestId, NoahSourceInfo result)
    {
        if ((requestId == 10001) && (result != null) && (!"allItem".equals(result.name)))
        {
            this.loginCheckList.remove(contentKey(result.bizId, result.itemId, result.name));
            this.loginCheckList.remove(String.valueOf(10001));
            if (Logger.isDevelopLevel()) {
                Logger.debug("RscContent_UpdateHandler", 2, "LoginCheckList update finished:" + contentKey(result.bizId, result.itemId, result.name));
            }
        }
    }

    /**
     * isUpToDate is true only when a reply had no results. The listener always gets a null result,
     * even when a specific item failed. It is removed after one call, so when a reply holds
     * several items, only the first to finish reaches it.
     */
    private void onContentCheckFailed(int requestId, boolean isUpToDate, NoahSourceInfo result)
    {
        SoftReference<ContentCheckListener> listenerReference = this.checkListeners.get(requestId);
        ContentCheckListener listener;
        if (listenerReference != null) {
            listener = listenerReference.get();
        } else {
            listener = null;
        }
        Logger.info("RscContent_UpdateHandler", 1, "onContentCheckFailed callback requestId:" + requestId + " checkContentListener:" + listener);
        if (listener != null)
        {
            listener.onCheckResult(false, isUpToDate, null);
            this.checkListeners.remove(requestId);
        }
        onLoginCheckItemFinished(requestId, result);
    }

    /**
     * A null result returns without notifying anyone. bizId 100 with item 1, and every bizId 103
     * item, trigger the ResourceCacheManager hook that matches the name. The weex package reloads
     * its config and posts WeexConfigChangedEvent. The version is then saved, the server interval
     * applied for full checks, the listener called once and the login list updated.
     */
    private void onContentCheckSuccess(int requestId, NoahSourceInfo result)
    {
        if (result == null) {
            return;
        }
        if (Logger.isColorLevel()) {
            Logger.debug("RscContent_UpdateHandler", 2, "onContentCheckSuccess requestId:" + requestId + " result" + result);
        }
        if (((result.bizId == 100) && (result.itemId == 1L)) || (result.bizId == 103))
        {
            if ("all_action3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onActionZipUpdated();
            }
            if ("all_role3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onRoleZipUpdated();
            }
            if ("all_dress3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onDressZipUpdated();
            }
            if ("all_photoBg3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onBackgroundZipUpdated();
            }
            if ("all_photoTpl3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onPhotoTplZipUpdated();
            }
            if ("all_room3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onRoomZipUpdated();
            }
            if ("all_roomVideo3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onRoomVideoZipUpdated();
            }
            if ("all_headAction3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onHeadActionZipUpdated();
            }
            if ("all_mood3D".equals(result.name)) {
                ResourceCacheManager.getInstance().onFeedsTemplateZipUpdated();
            }
            if ("all_appPatch".equals(result.name)) {
                ResourceCacheManager.getInstance().onPatchJsonUpdated();
            }
            // The allItem hook is skipped for requests that checkScheduler reports as its own
            // allItem requests.
            if (("allItem".equals(result.name)) && (!this.checkScheduler.isAllItemRequest(requestId))) {
                ResourceCacheManager.getInstance().onAllItemZipUpdated(requestId, false);
            }
            if ("all_weliveGift3D.json".equals(result.name)) {
                ResourceCacheManager.getInstance().onGift3DUpdated();
            }
            if ("all_weliveGift".equals(result.name)) {
                ResourceCacheManager.getInstance().onGift2DUpdated();
            }
        }
        else if (RscContentUtil.isWeexPkg(result.bizId, result.itemId, result.name))
        {
            readWeexConfig();
            EventBus.getDefault().post(new WeexConfigChangedEvent());
        }
        // The version is saved only after the hooks above have run, so during them getLocalVersion
        // still reads the previous value from resVersionInfo.
        saveResultVersion(result, result.version);
        if (result.isCheckAll)
        {
            // A non-positive server interval is ignored. A new positive one replaces the static
            // value and is stored; for example, 180 becoming 600 lets non-forced full checks skip
            // for ten minutes.
            if (result.checkServerInterval > 0)
            {
                if (checkIntervalSeconds != result.checkServerInterval)
                {
                    checkIntervalSeconds = result.checkServerInterval;
                    this.contentPrefs.edit().putInt("json_content_update_interval", result.checkServerInterval).commit();
                    Logger.info("RscContent_UpdateHandler", 1, "onContentCheckSuccess interval != result.mCheckServerInterval:" + result.checkServerInterval);
                }
                else if (Logger.isColorLevel())
                {
                    Logger.debug("RscContent_UpdateHandler", 2, "onContentCheckSuccess interval == result.mCheckServerInterval:" + result.checkServerInterval);
                }
            }
            else
            {
                Logger.info("RscContent_UpdateHandler", 1, "onContentCheckSuccess result.mCheckServerInterval <= 0" + result.checkServerInterval);
            }
        }
        SoftReference<ContentCheckListener> listenerReference = this.checkListeners.get(requestId);
        if ((listenerReference != null) && (listenerReference.get() != null))
        {
            listenerReference.get().onCheckResult(true, false, result);
            this.checkListeners.remove(requestId);
        }
        if (Logger.isColorLevel()) {
            Logger.debug("RscContent_UpdateHandler", 2, "onContentCheckSuccess requestId:" + requestId + " listenerWeakReference" + listenerReference);
        }
        onLoginCheckItemFinished(requestId, result);
    }

    /**
     * Downloads the patch file and applies it with bspatch onto the same target that
     * downloadAllZip would use. A failed download, a missing file or a failed patch falls back to
     * downloadAllZip. A null result, a missing downloader or an empty patch url returns with no
     * listener callback.
     */
    private void downloadZipAndPatch(final int requestId, final NoahSourceInfo result)
    {
        if (Logger.isColorLevel()) {
            Logger.debug("RscContent_UpdateHandler", 2, "downloadZipAndPatch result:" + result);
        }
        if (result == null) {
            return;
        }
        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader == null) {
            return;
        }
        if (TextUtils.isEmpty(result.downloadPatchFileUrl))
        {
            Logger.error("RscContent_UpdateHandler", 2, "downloadZipAndPatch result.mDownloadPatchFileUrl is empty result:" + result);
            return;
        }
        // The patch goes to the temp patch path under the new storage structure, and to the older
        // patch path otherwise.
        final File patchFile = new File(result.isNewStorageStructure() ? result.getTempPatchPath() : result.getPatchFilePath());
        patchFile.getParentFile().mkdirs();
        if (patchFile.exists()) {
            patchFile.delete();
        }
        DownloadTask downloadTask = new DownloadTask(result.downloadPatchFileUrl, patchFile);
        downloadTask.supportResume = true;
        downloadTask.allowMobileNetwork = true;
        downloadTask.businessType = "apollo_res";
        downloadTask.priority = 1;
        downloadTask.overwrite = true;
        downloadTask.reportResult = true;
        // The task key is the full-file url plus the name, the same key downloadAllZip builds for
        // this result.
        downloadTask.key = result.downloadFileUrl + "_" + result.name;
        downloader.download(downloadTask, new DownloadListener()
        {
            @Override
            public void onDone(DownloadTask task)
            {
                super.onDone(task);
                if (Logger.isColorLevel()) {
                    Logger.debug("RscContent_UpdateHandler", 2, "downloadZipAndPatch task.getStatus:" + task.getStatus());
                }
                // Only status 3 leads to patching. Any other status falls back to the full
                // download.
                if (3 == task.getStatus())
                {
                    if (patchFile.exists())
                    {
                        String oldFilePath = result.getOldFilePath();
                        String dstPath;
                        if (result.isNewStorageStructure()) {
                            dstPath = result.getTempDownloadPath();
                        } else {
                            dstPath = result.getDownloadFilePath();
                        }
                        if (BspatchUtil.patch(oldFilePath, patchFile.getAbsolutePath(), dstPath))
                        {
                            Logger.debug("RscContent_UpdateHandler", 1, "downloadZipAndPatch patchFile success dstpath->" + dstPath);
                            ContentUpdateHandler.this.onResourceDownloaded(requestId, result, dstPath, true);
                        }
                        else
                        {
                            Logger.debug("RscContent_UpdateHandler", 1, "downloadZipAndPatch patchFile error patchpath->" + patchFile.getAbsolutePath());
                            ContentUpdateHandler.this.downloadAllZip(requestId, result);
                        }
                    }
                    else
                    {
                        ContentUpdateHandler.this.downloadAllZip(requestId, result);
                        Logger.debug("RscContent_UpdateHandler", 1, "downloadZipAndPatch patchFile no exist path->" + patchFile.getAbsolutePath() + " task.getStatus()->" + task.getStatus());
                    }
                }
                else
                {
                    Logger.debug("RscContent_UpdateHandler", 1, "downloadZipAndPatch  file error path->" + patchFile.getAbsolutePath() + " task.getStatus()->" + task.getStatus());
                    ContentUpdateHandler.this.downloadAllZip(requestId, result);
                }
            }
        }, null);
    }

    /**
     * Downloads the whole file to the temp or final path and passes it on with isFromPatch false.
     * A null result, a missing downloader or an empty url returns with no callback. A status other
     * than 3, or a missing file after status 3, reports failure under result.requestId.
     */
    public void downloadAllZip(final int requestId, final NoahSourceInfo result)
    {
        if (Logger.isColorLevel()) {
            Logger.debug("RscContent_UpdateHandler", 2, "downloadAllZip result:" + result);
        }
        if (result == null) {
            return;
        }
        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader == null) {
            return;
        }
        if (TextUtils.isEmpty(result.downloadFileUrl))
        {
            Logger.error("RscContent_UpdateHandler", 2, "downloadAllZip result.mDownloadFileUrl is empty result:" + result);
            return;
        }
        final File targetFile = new File(result.isNewStorageStructure() ? result.getTempDownloadPath() : result.getDownloadFilePath());
        targetFile.getParentFile().mkdirs();
        if (targetFile.exists()) {
            targetFile.delete();
        }
        DownloadTask downloadTask = new DownloadTask(result.downloadFileUrl, targetFile);
        downloadTask.supportResume = true;
        downloadTask.allowMobileNetwork = true;
        downloadTask.businessType = "apollo_res";
        downloadTask.priority = 1;
        downloadTask.overwrite = true;
        downloadTask.reportResult = true;
        downloadTask.key = result.downloadFileUrl + "_" + result.name;
        // The timed report starts before the download begins. In this method it is stopped with
        // the error code only when the status is not 3.
        final ReportUtils.TimedReporter timedReporter = new ReportUtils.TimedReporter(result);
        timedReporter.start().report();
        downloader.download(downloadTask, new DownloadListener()
        {
            @Override
            public void onDone(DownloadTask task)
            {
                super.onDone(task);
                if (Logger.isColorLevel()) {
                    Logger.debug("RscContent_UpdateHandler", 2, "downloadAllZip task.getStatus:" + task.getStatus());
                }
                if (3 == task.getStatus())
                {
                    if (targetFile.exists())
                    {
                        ContentUpdateHandler.this.onResourceDownloaded(requestId, result, targetFile.getAbsolutePath(), false);
                    }
                    else
                    {
                        Logger.debug("RscContent_UpdateHandler", 1, "downloadAllZip  file error path- no exist:" + targetFile.getAbsolutePath());
                        ContentUpdateHandler.this.onContentCheckFailed(result.requestId, false, result);
                    }
                }
                else
                {
                    timedReporter.stopWithCode(task.errorCode);
                    Logger.debug("RscContent_UpdateHandler", 1, "downloadAllZip  file error path->" + targetFile.getAbsolutePath() + " task.getStatus()->" + task.getStatus());
                    ContentUpdateHandler.this.onContentCheckFailed(result.requestId, false, result);
                }
            }
        }, null);
    }

    /**
     * Applies the value at once and stores it. The constructor ignores a stored value of 0 or less
     * at the next start, but here 0 applies right away, and then now - last < 0 never holds, so no
     * full check is skipped.
     */
    public void setCheckInterval(int intervalSeconds)
    {
        checkIntervalSeconds = intervalSeconds;
        this.contentPrefs.edit().putInt("json_content_update_interval", intervalSeconds).commit();
    }

    // Only zip archives are unzipped; other files are copied as they are
    private static boolean needUnzip(NoahSourceInfo sourceInfo)
    {
        if (sourceInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(sourceInfo.fileName)) {
            return false;
        }
        // The suffix test is case-sensitive, so a name ending in ".ZIP" is copied rather than
        // unzipped.
        return sourceInfo.fileName.endsWith(".zip");
    }

    // A result without an md5 is accepted as is
    private static boolean isMd5Match(NoahSourceInfo sourceInfo, String fileMd5)
    {
        if (sourceInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(sourceInfo.md5)) {
            return true;
        }
        // The comparison ignores case. A null file MD5 never matches when an MD5 is expected.
        return (fileMd5 != null) && (fileMd5.equalsIgnoreCase(sourceInfo.md5));
    }

    /**
     * Replaces resVersionInfo only when the file exists and parses. A missing, empty or invalid
     * file keeps the current object. The weex config is reloaded in every case, and the field is
     * never left null.
     */
    protected void readResVersionInfo()
    {
        Logger.info("RscContent_UpdateHandler", 1, "readResVersionInfo");
        try
        {
            File dir = new File(StoragePaths.dataDir);
            dir.mkdirs();
            File versionFile = new File(dir, "res_version_info");
            boolean exists = versionFile.exists();
            Logger.info("RscContent_UpdateHandler", 1, "readResVersionInfo isExists:" + exists);
            if (exists)
            {
                String content = FileUtils.readFileAsString(versionFile);
                if (!TextUtils.isEmpty(content))
                {
                    try
                    {
                        // A successful parse replaces the whole object, so in-memory changes not
                        // yet saved are lost.
                        this.resVersionInfo = new JSONObject(content);
                    }
                    catch (JSONException e)
                    {
                        Logger.debug("RscContent_UpdateHandler", 1, "readResVersionInfo content error:" + e);
                    }
                }
                Logger.debug("RscContent_UpdateHandler", 1, "readResVersionInfo content:" + content);
            }
            readWeexConfig();
        }
        catch (Throwable e)
        {
            if (Logger.isColorLevel()) {
                Logger.debug("RscContent_UpdateHandler", 2, e.getMessage());
            }
        }
        if (this.resVersionInfo == null) {
            this.resVersionInfo = new JSONObject();
        }
    }

    /**
     * Replaces weexConfig only when the file exists and holds non-empty valid JSON. Otherwise the
     * previous config stays, which is why the failed bundle check clears the field itself after
     * deleting the file.
     */
    public void readWeexConfig()
    {
        try
        {
            File configFile = new File(RscContentUtil.getWeexConfigPath());
            if (configFile.exists())
            {
                String content = FileUtils.readFileAsString(configFile);
                if (!TextUtils.isEmpty(content)) {
                    this.weexConfig = new JSONObject(content);
                }
                Logger.debug("RscContent_UpdateHandler", 1, "readWeexConfig content:" + content);
            }
            else
            {
                Logger.debug("RscContent_UpdateHandler", 1, "readWeexConfig config not exist");
            }
        }
        catch (Throwable e)
        {
            Logger.debug("RscContent_UpdateHandler", 1, "readWeexConfig error:" + e);
        }
    }

    public Handler getHandler()
    {
        return this.handler;
    }

    /**
     * onCheckResult receives (true, false, result) after an install, (false, true, null) when
     * nothing is newer and (false, false, null) on any failure.
     */
    public static abstract interface ContentCheckListener
    {
        public abstract void onCheckResult(boolean success, boolean isUpToDate, NoahSourceInfo result);
    }

    /**
     * Bound to one request. checkAll decides whether the reply clears allChecking and resets the
     * TinkerManager.PatchCleaner flag.
     */
    private class ContentUpdateObserver
            implements WnsRequestListener<CheckResponse>
    {
        private boolean checkAll;
        private int requestId;

        public ContentUpdateObserver(boolean checkAll, int requestId)
        {
            this.checkAll = checkAll;
            this.requestId = requestId;
        }

        @Override
        public void notifyResult(WnsRequestListener.RequestFlags flags, int callbackRequestId, Object extra, CheckResponse response)
        {
            if (Logger.isColorLevel()) {
                Logger.debug("RscContent_UpdateHandler", 1, "checkContentUpdate onUISuccess requestId:" + callbackRequestId);
            }
            if (this.checkAll)
            {
                // allChecking is cleared before the reply is processed, so a new full check can
                // start while downloads from this one are still running.
                ContentUpdateHandler.this.allChecking = false;
                TinkerManager.PatchCleaner.resetFlagToCleanPatch("onUISuccess");
            }
            if (response != null) {
                ContentUpdateHandler.this.handleCheckResponse(this.requestId, response, this.checkAll);
            } else {
                // A null response is reported as a failure, not as up to date.
                ContentUpdateHandler.this.onContentCheckFailed(this.requestId, false, null);
            }
            // Any reply, even one without results, resets the checkScheduler attempt count.
            ContentUpdateHandler.this.checkScheduler.resetAttemptCount();
        }

        @Override
        public void notifyEvent(WnsRequestListener.RequestFlags flags, int callbackRequestId, long retCode, String errMsg, Object extra)
        {
            if (Logger.isColorLevel()) {
                Logger.debug("RscContent_UpdateHandler", 1, "mContentUpdateObserver onUIFailed requestId:" + callbackRequestId + " retCode:" + retCode + " errMsg:" + errMsg);
            }
            if (this.checkAll)
            {
                ContentUpdateHandler.this.allChecking = false;
                TinkerManager.PatchCleaner.resetFlagToCleanPatch("onUIFailed");
            }
            // The toast text ends with the return code, so the message shows which code the
            // request failed with.
            InputMethodUtil.showToast("\u68c0\u67e5Json\u8d44\u6e90\u66f4\u65b0\u5931\u8d25 ret:" + retCode);
            ContentUpdateHandler.this.onContentCheckFailed(this.requestId, false, null);
            // After the failure callback, checkScheduler is asked to retry.
            ContentUpdateHandler.this.checkScheduler.retryLoad();
        }

        /**
         * Returns the request id this observer was created for.
         */
        @Override
        public int getStatus()
        {
            return this.requestId;
        }
    }
}
