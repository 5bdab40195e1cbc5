/*
 * Runs the app-start handshake and the in-app upgrade flow through one process-wide instance.
 * requestUpdateInfo sends one batched request and routes each result by command name to the
 * update, account, tab-gray and A/B-test handlers. The tab-gray path then fetches tab bubbles
 * through queryMessagePlatform. Update results are cached in updateInfo and passed to
 * handleUpdateData, which skips the prompt, predownloads over Wi-Fi, or shows an optional or
 * forced dialog. That dialog ends either in downloadApk or in installing a file that has already
 * been verified. Cancel counts and times are stored per uid and package MD5, and a network
 * listener registered in the constructor retries the predownload whenever the device joins Wi-Fi.
 */
package com.tencent.kapu.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArraySet;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadManager;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.fragment.home.TabRegistry;
import com.tencent.kapu.tabbubble.TabBubbleMsgManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.mylhyl.circledialog.CircleDialog;
import com.tencent.rscdata.SplashCacheManager;
import com.tencent.util.ApkInstaller;
import com.tencent.util.AppEnvironment;
import com.tencent.util.DeviceInfoUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionPrefs;
import com.tencent.util.Md5Utils;
import com.tencent.util.SystemInfo;
import com.tencent.util.net.InputPanelCallback;
import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proto.cmshow.bubble.BubbleExtraProto;
import proto.kapu.splash.SplashProto.SplashExtInfo;
import proto.cmshow.msgplat.BubbleProto.AckMsgReq;
import proto.cmshow.msgplat.BubbleProto.GetMsgReq;
import proto.cmshow.msgplat.BubbleProto.GetMsgRsp;
import proto.cmshow.msgplat.BubbleProto.MsgEntry;
import proto.cmshow.msgplat.BubbleProto.MsgItemReq;
import proto.cmshow.msgplat.BubbleProto.TabBubbleMessage;
import startmng.StartMngProto.AbTestItem;
import startmng.StartMngProto.AbTestReq;
import startmng.StartMngProto.AbTestRsp;
import startmng.StartMngProto.AppOpenReq;
import startmng.StartMngProto.AppOpenRsp;
import startmng.StartMngProto.CmdItem;
import startmng.StartMngProto.CmdResult;
import startmng.StartMngProto.EntryGrayItem;
import startmng.StartMngProto.EntryGrayRsp;
import startmng.StartMngProto.EntryIdsReq;
import startmng.StartMngProto.ModelInfoReq;
import startmng.StartMngProto.UserInfo;
import update.UpdateProto;

public class UpdateManager {

    /**
     * Number of cancellations for one uid and package MD5 after which the launch prompt and Wi-Fi
     * predownloads stop. With 2, the second cancel also reports appUpdateSkip.
     */
    private final int cancelLimit = 2;  //最多显示取消次数

    private DownloadManager downloadManager;
    /**
     * One downloader serves both predownloads and user-started downloads, so getTask(url) sees a
     * task started by either path for the same URL.
     */
    private Downloader downloader;

    /**
     * Last update info from either request path. It is stored even when the requesting activity is
     * gone, because the Wi-Fi listener and getUpdateInfo read it later.
     */
    private UpdateProto.UpdateInfo updateInfo;


    /**
     * URL of the last task that reached onStart in downloadApk.
     */
    private String downloadingUrl;

    /**
     * The constructor is private so the holder's instance is the only one; the downloader and
     * network listener are therefore set up once per process.
     */
    private UpdateManager() {
        initDownloader();
    }

    public static UpdateManager getInstance() {
        return InstanceHolder.instance;
    }

    private void initDownloader() {
        downloadManager = new DownloadManager();
        downloader = downloadManager.createDownloader(1);
        // The listener is registered against the application context and never removed, so it
        // stays active for as long as the singleton, which is the whole process.
        NetworkUtil.addListener(BaseApplication.getContext(), inputPanelCallback);
    }


    /**
     * Interface fields are implicitly public static final, so the single instance is built when
     * getInstance first touches the holder.
     */
    protected interface InstanceHolder {
        public UpdateManager instance = new UpdateManager();
    }

    /**
     * Builds one launch request with five commands and reqType 0. The listener handles each result
     * independently, so a missing or malformed command result does not block the others.
     */
    public void requestUpdateInfo(final FragmentActivity pContext) {
        if (Logger.isColorLevel()) {
            Logger.info("UpdateManager", 2, "[appOpenReq], ver:" + AppEnvironment.getInstance().getVersionName());
        }
        // The callback holds only a weak reference so a pending request does not keep a closed
        // activity alive; every UI branch rechecks it and isFinishing before use.
        final WeakReference<FragmentActivity> activityRef = new WeakReference<FragmentActivity>(pContext);
        // The version code sent is the same constant 90 that handleUpdateData and the Wi-Fi retry
        // compare the server's versionCode against, so the request and the local check agree.
        UpdateProto.UpdateRequest updateReq = UpdateProto.UpdateRequest.newBuilder()
                .setVersionName(AppEnvironment.getInstance().getVersionName())
                .setVersionCode(90)
                .build();

        CmdItem updateCmd = CmdItem.newBuilder()
                .setCmd("get_update_info")
                .setUpdateReq(updateReq)
                .build();

        CmdItem userCmd = CmdItem.newBuilder().setCmd("get_usr_info").build();

        // Gray state is requested for the keys of the tab id map. queryMessagePlatform later maps
        // the shown ids back through the same map to bubble ids.
        EntryIdsReq idsReq = EntryIdsReq.newBuilder().addAllEntryIds(TabRegistry.getTabIdMap().keySet()).build();
        CmdItem entryCmd = CmdItem.newBuilder().setCmd("get_entry_gray_info").setEntryIdsReq(idsReq).build();

        AbTestReq abTestReq = AbTestReq.newBuilder().setTestId(1).build();
        CmdItem abTestCmd = CmdItem.newBuilder().setCmd("get_abtest_info").setAbTestReq(abTestReq).build();


        // 获取适配信息
        int configVersion = (Integer) PermissionPrefs.get("dpc_config_version", Integer.valueOf(0));
        // The device profile is sent as a JSON string next to the config version stored under
        // dpc_config_version, which is 0 when never stored. If a put throws, filling stops but the
        // partial object is still sent.
        JSONObject jsonPara = new JSONObject();
        try {
            jsonPara.put("cpu_model", DeviceInfoUtil.getBoardName());
            jsonPara.put("cpu_fre", DeviceInfoUtil.getCpuFrequencyMhz());
            jsonPara.put("cpu_maxfre", DeviceInfoUtil.getMaxCpuFreqKhz());
            jsonPara.put("cpu_num", DeviceInfoUtil.getCpuCount());
            jsonPara.put("memory_size", DeviceInfoUtil.getTotalMemory());
            jsonPara.put("model", DeviceInfoUtil.getModel());
            jsonPara.put("os_version", DeviceInfoUtil.getOsVersion());
            jsonPara.put("width", (int) SystemInfo.getScreenMinSize());
            jsonPara.put("height", (int) SystemInfo.getScreenMaxSize());
            jsonPara.put("gles_version", DeviceInfoUtil.getGlEsVersion(BaseApplication.getContext()));
            if (Logger.isColorLevel()) {
                Logger.debug("UpdateManager", 2, "[sendReq] curversion:" + configVersion + ",para:" + jsonPara);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ModelInfoReq modelInfo = ModelInfoReq.newBuilder()
                .setConfigVersion(configVersion)
                .setParams(jsonPara.toString())
                .build();
        CmdItem modelInfoCmd = CmdItem.newBuilder().setModelInfoReq(modelInfo).setCmd("adapt_model_info").build();

        // All commands travel in one call. The response's results list is walked by command name,
        // so the order here does not have to match the order of the results.
        AppOpenReq appOpenReq = AppOpenReq.newBuilder()
                .addCmds(updateCmd)
                .addCmds(userCmd)
                .addCmds(entryCmd)
                .addCmds(modelInfoCmd)
                .addCmds(abTestCmd)
                .setReqType(0)
                .build();

        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_start_mng.open", appOpenReq, AppOpenRsp.newBuilder().build(), new WnsRequestListener() {
            @Override
            public void notifyResult(RequestFlags flag, int uniqueId, Object filter, Object result) {

                // Any other result type is ignored without logging.
                if (result instanceof AppOpenRsp) {
                    AppOpenRsp appOpenRsp = (AppOpenRsp) result;
                    if (appOpenRsp.getResultsList() != null) {
                        int count = appOpenRsp.getResultsCount();
                        for (int i = 0; i < count; i++) {
                            CmdResult cmdResult = appOpenRsp.getResults(i);
                            // Results without a command name are skipped, so the string
                            // comparisons below never see null.
                            if (cmdResult == null || cmdResult.getCmd() == null) {
                                continue;
                            }
                            Logger.info("UpdateManager", 2, "appOpenRsp cmd:" + cmdResult.getCmd());
                            if ("get_update_info".equals(cmdResult.getCmd())) {
                                // The info is cached before the activity check, so a later switch
                                // to Wi-Fi can still predownload even if this activity has
                                // finished.
                                updateInfo = cmdResult.getUpdateInfo();

                                // The update and account results touch UI, so they are dropped
                                // when the activity has been collected or is finishing.
                                FragmentActivity curContext = activityRef.get();
                                if (curContext != null && !curContext.isFinishing()) {
                                    handleUpdateData(curContext, 1, updateInfo);
                                }

                            } else if ("get_usr_info".equals(cmdResult.getCmd())) {
                                UserInfo userInfo = cmdResult.getUserInfo();
                                if (userInfo != null) {
                                    FragmentActivity curContext = activityRef.get();
                                    if (curContext != null && !curContext.isFinishing()) {
                                        AccountManager.getInstance().handleUserInfo(userInfo.getData(), curContext);
                                    }
                                }
                            } else if ("get_entry_gray_info".equals(cmdResult.getCmd())) {
                                // Tab gray and A/B results need no activity and are always
                                // handled, even after the activity finishes.
                                EntryGrayRsp rsp = cmdResult.getEntryGrayRsp();
                                handleEntryGrayRsp(rsp);
                            } else if ("get_abtest_info".equals(cmdResult.getCmd())) {
                                AbTestRsp abTestRsp = cmdResult.getAbTestRsp();
                                handleAbTestRsp(abTestRsp);
                            }
                        }
                    }

                }

            }

            @Override
            public void notifyEvent(RequestFlags flag, int uniqueId, long event, String eventMsg, Object filter) {
                // On failure the home screen still gets an event carrying an empty map, and
                // bubbles are queried with null gray ids, so only the fixed tabs are asked for.
                Logger.warn("UpdateManager", 1, "[onUIFailed], retCode:" + event + ",errMsg:" + eventMsg);

                EventBus.getDefault().post(new ExtraData(5, new HashMap<Object, Object>()));
                queryMessagePlatform(null);
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }


    /**
     * Uses the feature id of the first item whose test id is 1 as the default tab, or 0 when no
     * item matches or the list is empty. The value is stored under key_default_tab_id_ plus the
     * uid and posted on EventBus. Example: items (testId 2, feature 7), (1, 3), (1, 5) give 3,
     * because the loop breaks on the first match.
     */
    public void handleAbTestRsp(AbTestRsp rsp) {
        if (rsp == null) {
            Logger.debug("UpdateManager", 1, "[handleGetAbTestInfoRsp] abtestRsp null");
            return;
        }

        int defaultTabId = 0;
        List<AbTestItem> list = rsp.getItemsList();
        if (list != null && list.size() > 0) {
            Logger.warn("UpdateManager", 1, "[handleGetAbTestInfoRsp] size=", list.size());
            for (AbTestItem item : list) {
                if (item != null) {
                    int testId = item.getTestId();
                    int featureId = item.getFeatureId();
                    Logger.warn("UpdateManager", 1, "[handleGetAbTestInfoRsp] testId=", testId,
                            ", featureId=", featureId);
                    if (testId == 1) {
                        defaultTabId = featureId;
                        break;
                    }
                }
            }
        }

        // The uid is read when the response is handled, so the value is stored for whoever is
        // logged in at that moment.
        String uid = AccountManager.getInstance().getUid();
        Logger.warn("UpdateManager", 1, "[handleGetAbTestInfoRsp] defaultTabId=", defaultTabId);

        PermissionPrefs.put("key_default_tab_id_" + uid, defaultTabId);
        EventBus.getDefault().post(new ExtraData(12, defaultTabId));
    }


    /**
     * Builds a map from entry id to isShow, persists it and posts it to the home screen, and
     * collects the ids with isShow 1 as gray ids for the bubble query. Only a null response
     * returns early; an empty list still fetches sub-tabs and queries the fixed bubbles.
     */
    public void handleEntryGrayRsp(EntryGrayRsp rsp) {
        if (rsp == null) {
            return;
        }
        List<EntryGrayItem> list = rsp.getItemsList();
        List<Integer> greyIds = new ArrayList<>();//需显示的灰度 tab id
        if (list != null && !list.isEmpty()) {
            Map<Object, Object> showList = new HashMap<>();
            EntryGrayItem item;
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (null != item) {
                    int id = item.getId();
                    int isShow = item.getIsShow();
                    int featureId = (int) item.getFeatureId();
                    // The bytes are decoded with the platform default charset and used only in the
                    // log line.
                    String jumpUrl = new String(item.getJumpUrl().toByteArray());

                    Logger.warn("UpdateManager", 1, "id:" + id + ",jumpUrl:" + jumpUrl + ",featureId:" + featureId, ",isShow:", +isShow);
                    // If an id appears twice, the later isShow wins in the map, but greyIds may
                    // hold the id twice, and each copy adds its own bubble request item.
                    showList.put(id, isShow);

                    if (1 == isShow) {
                        greyIds.add(id);
                    }
                }
            }

            // Saving and posting are skipped when no non-null items arrived, so a previously saved
            // configuration stays in place.
            if (showList.size() > 0) {
                saveTabConfig(showList);
                //通知主页更新 tab 的显示和隐藏
                EventBus.getDefault().post(new ExtraData(5, showList));

            }

        }

        // These two calls run whether the list was empty or not.
        FindTabConfigManager.getInstance().fetchSubTabsFromServer();
        //请求红点

        queryMessagePlatform(greyIds);
    }

    /**
     * Sends a reduced request with only the update command and reqType 1, used for a manual check
     * (mode 2). In that mode handleUpdateData shows a dialog even without the alert flag, or shows
     * the "already latest" toast. Failures are ignored, so the user sees nothing when the request
     * fails.
     */
    public void requestUpdateInfoSilently(final FragmentActivity pContext) {
        final WeakReference<FragmentActivity> activityRef = new WeakReference<FragmentActivity>(pContext);
        UpdateProto.UpdateRequest updateReq = UpdateProto.UpdateRequest.newBuilder()
                .setVersionName(AppEnvironment.getInstance().getVersionName())
                .setVersionCode(90)
                .build();

        CmdItem updateCmd = CmdItem.newBuilder()
                .setCmd("get_update_info")
                .setUpdateReq(updateReq)
                .build();


        AppOpenReq appOpenReq = AppOpenReq.newBuilder()
                .addCmds(updateCmd)
                .setReqType(1)
                .build();


        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_start_mng.open", appOpenReq, AppOpenRsp.newBuilder().build(), new WnsRequestListener() {
            @Override
            public void notifyResult(RequestFlags flag, int uniqueId, Object filter, Object result) {

                if (result instanceof AppOpenRsp) {
                    AppOpenRsp appOpenRsp = (AppOpenRsp) result;
                    if (appOpenRsp.getResultsList() != null) {
                        int count = appOpenRsp.getResultsCount();
                        for (int i = 0; i < count; i++) {
                            CmdResult cmdResult = appOpenRsp.getResults(i);
                            if (updateCmd == null || cmdResult.getCmd() == null) {
                                continue;
                            }
                            if (cmdResult.getCmd().equals("get_update_info")) {
                                updateInfo = cmdResult.getUpdateInfo();

                                FragmentActivity curContext = activityRef.get();
                                if (curContext != null && !curContext.isFinishing()) {
                                    handleUpdateData(curContext, 2, updateInfo);
                                }

                                // Only the first get_update_info result is used; any later one in
                                // the same response is ignored.
                                break;
                            }
                        }
                    }

                }

            }

            @Override
            public void notifyEvent(RequestFlags flag, int uniqueId, long event, String eventMsg, Object filter) {

            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }


    /***
     *
     * @param umode : 1：打开应用时的请求，2：检查更新
     */
    protected void handleUpdateData(FragmentActivity curContext, final int umode, final UpdateProto.UpdateInfo updateInfo) {
        // Decides the prompt in this order: no update, skip rules, predownload, forced dialog,
        // optional dialog. Example: hasUpdate 1, versionCode 95, needAlter 1, force 0, mode 1, on
        // Wi-Fi with no verified file. The skip check runs first; if it passes, predownloadApk
        // starts and the method returns. The dialog then comes from onDoneFile once the file's MD5
        // matches.
        if (updateInfo == null) {
            return;
        }

        final String apkUrl = updateInfo.getUrl();
        final String apkMd5 = updateInfo.getMd5();
        // Joins version and version code with a dot, for example "1.2" and 95 give "1.2.95". It is
        // passed along as updateExt for the install and skip reports.
        final String updateInfoName = updateInfo.getVersion() + "." + updateInfo.getVersionCode();
        final int confcode = updateInfo.getVersionCode();
        Logger.info("UpdateManager", 1, "onGetUpdateData getIsHasUpdate:" + updateInfo.getIsHasUpdate() + " getIsNeedAlter:" + updateInfo.getIsNeedAlter() +
                " getIsNeedForceUpdate:" + updateInfo.getIsNeedForceUpdate() + " url:" + apkUrl + " newVersionCode=" + confcode);

        // Trimming happens only for a non-empty URL; null or empty values pass through unchanged.
        String trimedUrl = apkUrl;
        if (!TextUtils.isEmpty(apkUrl)) {
            trimedUrl = apkUrl.trim();
        }
        //有更新
        if (updateInfo.getIsHasUpdate() == 1 && updateInfo.getVersionCode() > 90) {
            // Reached only when the server flags an update and its versionCode exceeds 90; a
            // versionCode of exactly 90 goes to the no-update branch.
            Logger.info("UpdateManager", 1, "onGetUpdateData need Upate");
            // Without the alert flag, a launch (mode 1) stays silent and only a manual check shows
            // the optional dialog.
            if (updateInfo.getIsNeedAlter() == 1) {
                //需要提醒升级
                if (umode == 1 && updateInfo.getIsNeedForceUpdate() != 1) {
                    // Forced updates and manual checks bypass the cancel count and the one-day
                    // window; only optional prompts at launch can be skipped.
                    if (isSkipAppUpdate(updateInfo)) {
                        Logger.info("UpdateManager", 1, "onGetUpdateData isSkipAppUpdate true");
                        return;
                    }
                }

                //启动时，需先预下载安装包
                if (umode == 1 && shouldDownloadApk(trimedUrl, apkMd5)) {
                    // Returning here avoids showing a dialog now and again when the download ends.
                    // If a task for this URL already exists, shouldDownloadApk still returns true
                    // but predownloadApk starts nothing, so no dialog appears from this call.
                    predownloadApk(umode, curContext, updateInfo.getUpdateDesc(), trimedUrl, apkMd5, updateInfoName, updateInfo.getIsNeedForceUpdate() == 1);
                    Logger.info("UpdateManager", 1, "onGetUpdateData NeedWaitWifiPredownloadApk true");
                    return;
                }

                // Reached off Wi-Fi, when the file is already verified on disk, or in mode 2; the
                // dialog then offers to install or to download with a progress dialog.
                if (updateInfo.getIsNeedForceUpdate() == 1) {
                    //强提醒升级
                    showWifiUpdateTip(curContext, updateInfo.getUpdateDesc(), trimedUrl, apkMd5, updateInfoName);
                } else {
                    //非强提醒弹框
                    showUpdateDialog(umode, curContext, updateInfo.getUpdateDesc(), trimedUrl, apkMd5, updateInfoName);
                }

            } else {
                if (umode == 2)//检查更新，弹出提示认升级
                    showUpdateDialog(umode, curContext, updateInfo.getUpdateDesc(), trimedUrl, apkMd5, updateInfoName);
            }
        } else {
            // A manual check with no newer version shows a toast; a launch shows nothing.
            Logger.info("UpdateManager", 3, "onGetUpdateData noneed Upate");
            if (umode == 2)//检查更新，提示已经是最新版本
                ToastHelper.makeInfoText(BaseApplication.getContext().getApplicationContext(), "已经是最新版本", 0).showToast();
        }
    }


    /**
     * Hands the file to ApkInstaller right away, then posts an install dialog so the user can
     * start the installer again after leaving it. The report's flag is "1" when the file was just
     * downloaded and "0" when it was predownloaded.
     */
    private void startApkDownload(FragmentActivity curContext, final String apkPath, boolean isPredownloaded, String updateExt) {
        final WeakReference<FragmentActivity> activityRef = new WeakReference<FragmentActivity>(curContext);
        ApkInstaller.install(BaseApplication.getContext(), new File(apkPath));
        TaskExecutor.getInstance().post(new Runnable() {
            public void run() {
                // The activity may have been collected by the time this runs; showInstallDialog
                // returns early on null.
                showInstallDialog(activityRef.get(), apkPath);
            }
        });

        ReportUtils.reportCommEvent("basicFunction", null, null, null, "appUpdateInstall", null, null, updateExt, !isPredownloaded ? "1" : "0", null, null, null);

    }

    /**
     * The file name comes from url.hashCode(), so the same URL maps to the same file across
     * launches and a predownload is found again later. A negative hash gives names such as
     * "-1234.apk".
     */
    protected String getApkPath(String url) {
        return FileUtils.getApkDir() + url.hashCode() + ".apk";
    }

    /**
     * A file counts as downloaded only when it exists and its MD5 equals the server's value,
     * ignoring case. A missing file or a null digest gives false.
     */
    protected boolean isApkDownloaded(String url, String md5) {
        boolean ret = false;
        File apkFile = new File(getApkPath(url));
        if (apkFile.exists()) {
            String download_md5 = Md5Utils.getFileMd5(apkFile.getAbsolutePath());
            if (Logger.isDevelopLevel()) {
                Logger.debug("UpdateManager", 2, "isApkDownloaded apk md5=" + download_md5 + " UpdateInfo.Md5" + md5);
            }
            if ((download_md5 != null) && download_md5.equalsIgnoreCase(md5)) {
                ret = true;
            }
        }
        if (Logger.isDevelopLevel()) {
            Logger.warn("UpdateManager", 2, "isApkDownloaded:", ret);
        }
        return ret;
    }


    //key 中带上 uid 和 md5
    protected String lastCancelTimeKey(String uid, String md5) {
        // The package MD5 is part of the key, so a new package starts with a fresh cancel count
        // and time for each user.
        return "lastcanceltime_" + uid + "_" + md5;
    }

    protected String cancelCountKey(String uid, String md5) {
        return "cancelcount_" + uid + "_" + md5;
    }

    /**
     * Checks only the count, not the one-day window; the Wi-Fi retry uses it so that a single
     * cancel does not stop background predownloads.
     */
    protected boolean isCancelLimitReached(UpdateProto.UpdateInfo updateInfo) {
        String uid = AccountManager.getInstance().getUid();
        int cancelCount = (Integer) PermissionPrefs.get("update_sp", cancelCountKey(uid, updateInfo.getMd5()), Integer.valueOf(0));
        return cancelCount >= cancelLimit;
    }

    /**
     * Example with a limit of 2: a count of 2 or more always skips; a count of 0 never skips; a
     * count of 1 skips only within 24 hours of the last cancel. So a cancel at 10:00 skips a
     * launch at 20:00 the same day (10 h) but not one at 11:00 the next day (25 h).
     */
    protected boolean isSkipAppUpdate(UpdateProto.UpdateInfo updateInfo) {
        String uid = AccountManager.getInstance().getUid();
        String lastCancelTimeKey = lastCancelTimeKey(uid, updateInfo.getMd5());
        String cancelCountKey = cancelCountKey(uid, updateInfo.getMd5());
        int cancelCount = (Integer) PermissionPrefs.get("update_sp", cancelCountKey, Integer.valueOf(0));
        if (cancelCount >= cancelLimit) {
            Logger.error("UpdateManager", 1, "isSkipAppUpdate cancelCount max");
            return true;
        }

        if (cancelCount <= 0) {
            return false;
        }

        // Defaults to 0 when no time was stored; with a count of 1 that means more than a day has
        // passed, so the prompt is shown.
        long lastCancelTime = (Long) PermissionPrefs.get("update_sp", lastCancelTimeKey, Long.valueOf(0L));
        long now = System.currentTimeMillis();
        // If the clock is now earlier than the stored cancel time, the prompt is shown instead of
        // computing a negative gap.
        if (lastCancelTime > now) {
            return false;
        }
        // 86,400,000 ms is 24 hours.
        boolean isLessThanOnDay = (now - lastCancelTime) < 86400000;
        Logger.error("UpdateManager", 1, "isSkipAppUpdate isLessThanOnDay:" + isLessThanOnDay);
        return isLessThanOnDay;
    }

    /**
     * Only the two transitions into Wi-Fi trigger a predownload; losing Wi-Fi does not cancel a
     * running task here.
     */
    InputPanelCallback inputPanelCallback = new InputPanelCallback() {
        @Override
        public void onNetMobile2None() {

        }

        @Override
        public void onNetNone2Wifi(String s) {
            predownloadApkWhenChangeToWifi();
        }

        @Override
        public void onNetNone2Mobile() {

        }

        @Override
        public void onNetWifi2Mobile(String s) {

        }

        @Override
        public void onNetMobile2Wifi(String s) {
            predownloadApkWhenChangeToWifi();
        }

        @Override
        public void onNetWifi2None(String s) {

        }
    };

    /**
     * Retries the predownload with the cached info under the same update and alert gates as
     * handleUpdateData. It passes no activity, so nothing is shown when the file finishes; the
     * prompt comes on the next launch, which then finds the verified file.
     */
    protected void predownloadApkWhenChangeToWifi() {
        if (Logger.isDevelopLevel()) {
            Logger.info("UpdateManager", 3, "predownloadApkWhenChangeToWifi");
        }
        if (updateInfo == null) {
            return;
        }
        if (updateInfo.getIsHasUpdate() != 1
                || updateInfo.getIsNeedAlter() != 1 || updateInfo.getVersionCode() <= 90) {
            return;
        }
        if (Logger.isDevelopLevel()) {
            Logger.info("UpdateManager", 1, "predownloadApkWhenChangeToWifi has alter update");
        }
        // Only the cancel limit is checked here, so within the one-day window after a first cancel
        // the package may still be predownloaded.
        if (isCancelLimitReached(updateInfo)) {
            if (Logger.isDevelopLevel()) {
                Logger.info("UpdateManager", 1, "predownloadApkWhenChangeToWifi isSkipAppUpdate true");
            }
            return;
        }
        String trimedUrl = updateInfo.getUrl();
        if (!TextUtils.isEmpty(trimedUrl)) {
            trimedUrl = trimedUrl.trim();
        }
        if (shouldDownloadApk(trimedUrl, updateInfo.getMd5())) {
            if (Logger.isDevelopLevel()) {
                Logger.info("UpdateManager", 1, "predownloadApkWhenChangeToWifi start download");
            }
            // Mode 1 and a null activity mean onDoneFile only verifies the file and shows no
            // dialog; the null updateExt is never reported on this path.
            predownloadApk(1, null, null, trimedUrl, updateInfo.getMd5(), null, false);
        }
    }

    protected void predownloadApk(final int umode, final FragmentActivity curContext, final String updateDesc,
                                  final String url, final String md5, final String updateExt, final boolean isNeedForceUpdate
    ) {
        // Rechecked because the network may have changed since shouldDownloadApk ran or since the
        // listener fired.
        if (!NetworkUtil.isWifi()) {
            return;
        }
        // When a task already exists for this URL, nothing is started and no listener is attached,
        // so this call never produces a dialog.
        DownloadTask task = downloader.getTask(url);
        if (task == null) {
            Logger.info("UpdateManager", 1, "predownloadApk start download");
            File apkFile = new File(getApkPath(url));
            DownloadTask updateTask = new DownloadTask(url, apkFile);
            updateTask.isGlobalTask = true;
            // This tag separates predownloads from user-started downloads, which use
            // version_update.
            updateTask.tag = "version_preupdate";
            updateTask.overwrite = true;
            updateTask.url = url;
            updateTask.featureEnabled = true;
            updateTask.multiThread = true;
            updateTask.sequential = true;
            downloader.startDownload(updateTask, new DownloadListener() {
                @Override
                public void onDoneFile(DownloadTask task) {
                    super.onDoneFile(task);
                    // The file is verified before any prompt; a file that does not match gets no
                    // dialog and is deleted by the next shouldDownloadApk call.
                    boolean isDownload = isApkDownloaded(url, md5);
                    Logger.debug("UpdateManager", 3, "predownloadApk onDoneFile isApkDownload:" + isDownload + " task = [" + task + "]");
                    if (isDownload && curContext != null) {
                        // The dialog is posted through TaskExecutor rather than shown directly
                        // from the download callback; both dialog methods recheck isFinishing.
                        TaskExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                if (isNeedForceUpdate) {
                                    showWifiUpdateTip(curContext, updateDesc, url, md5, updateExt);
                                } else {
                                    showUpdateDialog(umode, curContext, updateDesc, url, md5, updateExt);
                                }
                            }
                        });
                    }
                }
            }, null);
        }
    }

    /**
     * Returns false off Wi-Fi or when a verified file already exists with no task running. It
     * deletes a stale or mismatched file and returns true when no task is running. It also returns
     * true, without touching the file, when a task already exists.
     */
    protected boolean shouldDownloadApk(String url, String md5) {
        if (!NetworkUtil.isWifi()) {
            return false;
        }
        File apkFile = new File(getApkPath(url));
        DownloadTask task = downloader.getTask(url);
        if (task == null) {
            if (!isApkDownloaded(url, md5)) {
                // The partial or corrupt file is removed first, so the new download does not start
                // from leftover bytes.
                if (apkFile.exists()) {
                    // 如果存在，先删除
                    apkFile.delete();
                }
            } else {
                return false;
            }
        }
        return true;
    }

    //非强制更新
    private void showUpdateDialog(final int umode, final FragmentActivity curContext, final String updateDesc, final String url, final String md5, final String updateExt) {
        // The optional prompt. The OK button installs the file if it is already verified,
        // otherwise it downloads it; in launch mode the cancel button counts toward the skip
        // rules.
        if (curContext == null || curContext.isFinishing()) {
            return;
        }
        // Evaluated when the dialog is shown, not when it is clicked, so a predownload finishing
        // while the dialog is open still leads to a fresh download.
        final boolean isDownload = isApkDownloaded(url, md5);
        String uid = KapuApp.getAppRuntime().getAccountManager().getUid();
        final String cancelCountKey = cancelCountKey(uid, md5);
        final String cancelTimeKey = lastCancelTimeKey(uid, md5);
        // This snapshot is what cancel increments, so two dialogs open for the same package would
        // both write the same next value.
        final int cancelCount = (Integer) PermissionPrefs.get("update_sp", cancelCountKey, Integer.valueOf(0));

        String updateTitle = BaseApplication.getContext().getString(R.string.update_dialog_title);
        String updateMessage = updateDesc;
        String okTxt = BaseApplication.getContext().getString(R.string.update_dialog_update_btn);

        String cancelTxt;
        // A manual check always shows plain cancel wording. At launch, after one earlier cancel,
        // the button shows skip wording, because a second cancel reaches the limit of 2.
        if (umode == 2) {
            cancelTxt = BaseApplication.getContext().getString(R.string.button_cancel);
        } else if (cancelCount >= 1) {
            cancelTxt = BaseApplication.getContext().getString(R.string.update_dialog_skip);

        } else {
            cancelTxt = BaseApplication.getContext().getString(R.string.button_cancel);
        }

        // Appends a tip that the package is already downloaded.
        if (isDownload) {
            updateMessage += BaseApplication.getContext().getString(R.string.update_dialog_wifi_download_tips);
        }
        CustomDialogUtils.showDialog(curContext, updateTitle, updateMessage, cancelTxt
                , okTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isDownload) {
                            startApkDownload(curContext, getApkPath(url), true, updateExt);
                        } else {
                            downloadApk(curContext, url, md5, false, updateExt);
                        }

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancels during a manual check are not counted, so they never suppress
                        // launch prompts.
                        if (umode != 2) {
                            PermissionPrefs.put("update_sp", cancelCountKey, Integer.valueOf(cancelCount + 1));
                            PermissionPrefs.put("update_sp", cancelTimeKey, Long.valueOf(System.currentTimeMillis()));
                            // Example: a snapshot of 1 writes 2, and 2 >= 2 sends the
                            // appUpdateSkip report once.
                            if ((cancelCount + 1) >= cancelLimit) {
                                ReportUtils.reportCommEvent("basicFunction", null, null, null, "appUpdateSkip", null, null, updateExt, null, null, null, null);
                            }
                        }

                    }
                }
        );
    }

    //强制更新
    private void showWifiUpdateTip(final FragmentActivity curContext, final String updateDesc, final String url, final String md5, final String updateExt) {
        // The forced prompt. It passes no cancel text or listener, so the only action offered is
        // to update. A view report is sent each time it is shown and a click report on each tap.
        if (curContext == null || curContext.isFinishing()) {
            return;
        }

        final boolean isDownload = isApkDownloaded(url, md5);

        String updateTitle = BaseApplication.getContext().getString(R.string.update_dialog_title);
        String updateMessage = updateDesc;
        String okTxt = BaseApplication.getContext().getString(R.string.update_dialog_update_btn);

        if (isDownload) {
            updateMessage += BaseApplication.getContext().getString(R.string.update_dialog_wifi_download_tips);
        }

        CustomDialogUtils.showDialog(curContext, updateTitle, updateMessage, null
                , okTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isDownload) {
                            startApkDownload(curContext, getApkPath(url), true, updateExt);
                        } else {
                            downloadApk(curContext, url, md5, true, updateExt);
                        }
                        ReportUtils.reportAsync("basicFunction", "homePage", null, null, "tipsClick", "3.1.3", null, null);
                    }
                }, null
        );

        ReportUtils.reportAsync("basicFunction", "homePage", null, null, "tipsView", "3.1.3", null, null);
    }

    /**
     * Progress runs from 0 to a maximum of 100 and the dialog cannot be cancelled, so it stays
     * until the code dismisses it.
     */
    private CircleDialog.Builder createProgressDialog() {
        CircleDialog.Builder dialog = new CircleDialog.Builder();
        dialog.setProgressStyle(0)
                .setProgressText("已经下载%s")
                .setProgress(100, 0)
                .setTitle("正在下载")
                .setCancelable(false)
                .create();
        return dialog;
    }

    /**
     * The install button calls the installer without dismissing this dialog, so the user can tap
     * it again if the first attempt is left.
     */
    public void showInstallDialog(final FragmentActivity curContext, final String apkPath) {
        if (curContext == null || curContext.isFinishing()) {
            return;
        }

        CustomDialogUtils.showDialog(curContext, "下载完成", "请完成安装", null
                , "安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApkInstaller.install(BaseApplication.getContext(), new File(apkPath));
                    }
                }, null
        );
    }

    /**
     * Always starts from an empty file: callers reach this only after isApkDownloaded returned
     * false, so any existing file is stale.
     */
    private void downloadApk(final FragmentActivity curContext, final String url, final String md5, final boolean isForceUpdate, final String updateExt) {
        File apkFile = new File(getApkPath(url));
        if (apkFile.exists()) {
            apkFile.delete();
        }
        DownloadTask updateTask = new DownloadTask(url, apkFile);
        updateTask.isGlobalTask = true;
        updateTask.tag = "version_update";
        updateTask.overwrite = true;
        CircleDialog.Builder progressDialogBuilder = createProgressDialog();
        // The progress dialog is shown before the download starts and needs a non-null activity;
        // both dialog methods guarantee that before the user can click.
        DialogFragment progressDialog = progressDialogBuilder.show(curContext.getSupportFragmentManager());
        final WeakReference<FragmentActivity> activityRef = new WeakReference<FragmentActivity>(curContext);
        downloader.startDownload(updateTask, new DownloadListener() {
            @Override
            public boolean onStart(DownloadTask task) {
                // Returns false instead of delegating to super when the activity has been
                // collected.
                if (activityRef.get() == null) {
                    return false;
                }
                Logger.debug("UpdateManager", 3, "onStart() called with: task = [" + task + "]");
                downloadingUrl = task.url;
                return super.onStart(task);
            }

            @Override
            public void onProgress(DownloadTask task) {
                super.onProgress(task);
                // Progress is truncated to an int and the builder is re-created on each update to
                // refresh the shown value.
                progressDialogBuilder.setProgress(100, (int) task.progress).create();
                Logger.debug("UpdateManager", 3, "onProgress() called with: task = [" + task + "]");
            }

            @Override
            public void onCancel(DownloadTask task) {
                super.onCancel(task);
                Logger.debug("UpdateManager", 3, "onCancel() called with: task = [" + task + "]");
            }

            @Override
            public void onDoneFile(DownloadTask task) {
                super.onDoneFile(task);
                // For a forced update the progress dialog is left up after the download, so the
                // user stays blocked until installing; for an optional update it is dismissed.
                if (progressDialog != null && !isForceUpdate) {
                    progressDialog.dismissAllowingStateLoss();
                }
                // Success installs with isPredownloaded false, so the report flag is "1"; an MD5
                // mismatch only shows a toast and leaves the file for the next attempt to delete.
                if (isApkDownloaded(url, md5)) {
                    startApkDownload(curContext, getApkPath(url), false, updateExt);
                } else {
                    ToastHelper.makeInfoText(BaseApplication.getContext().getApplicationContext(), "安装包已经损坏，安装失败，请稍后重试！", 0).showToast();
                }
            }

            @Override
            public void onDone(DownloadTask task) {
                super.onDone(task);
                Logger.debug("UpdateManager", 3, "onDone() called with: task = [" + task + "]");
            }
        }, null);
    }

    /**
     * May be null before any update result arrives; it holds the last result from either request
     * path.
     */
    public UpdateProto.UpdateInfo getUpdateInfo() {
        return updateInfo;
    }


    /**
     * 保存 tab 配置
     *
     * @param showList
     */
    private void saveTabConfig(Map<Object, Object> showList) {
        // Serializes the map as a JSON array stored under the uid in tab_config_sp_new, written
        // synchronously with commit. Example: {3:1, 5:0} becomes
        // [{"tab":3,"isShow":1},{"tab":5,"isShow":0}], in HashMap iteration order. Keys or values
        // that are not Integer throw, and the exception is caught and logged without writing.
        try {
            if (showList != null) {
                JSONArray jsonArray = new JSONArray();
                Iterator<Object> it = showList.keySet().iterator();
                while (it.hasNext()) {
                    int tab = (Integer) it.next();
                    int isShow = (Integer) showList.get(tab);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tab", tab);
                    jsonObject.put("isShow", isShow);
                    jsonArray.put(jsonObject);
                }

                String showTabStr = jsonArray.toString();
                String uid = AccountManager.getInstance().getUid();
                Logger.warn("UpdateManager", 1, "saveTabConfig, uid=", uid, ", showTab=", showTabStr);
                BaseApplication.getContext().getSharedPreferences("tab_config_sp_new", Context.MODE_PRIVATE)
                        .edit()
                        .putString(uid, showTabStr)
                        .commit();
            }
        } catch (Exception e) {
            Logger.error("UpdateManager", 1, "saveTabConfig failed!", e);
        }
    }


    /**
     * 根据 uid 恢复用户上次保存的 tab 配置
     *
     * @param uid
     */
    public Map<Object, Object> restoreTabConfig(String uid) {
        // Reverses saveTabConfig for the given uid. A missing or empty value gives an empty map.
        // On a parse error the stored string is reset to empty and the entries parsed before the
        // error are returned. Keys keep whatever type org.json parsed for "tab".
        SharedPreferences sp = null;
        Map<Object, Object> showList = new HashMap<Object, Object>();
        try {
            sp = BaseApplication.getContext().getSharedPreferences("tab_config_sp_new", Context.MODE_PRIVATE);
            String tabStr = sp.getString(uid, "");
            if (!TextUtils.isEmpty(tabStr)) {

                JSONArray jsonArray = new JSONArray(tabStr);
                int cnt = jsonArray.length();
                for (int i = 0; i < cnt; i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
                    Object tab = jsonObject.get("tab");
                    int isShow = jsonObject.getInt("isShow");
                    showList.put(tab, isShow);
                }
            }
        } catch (Exception e) {
            if (null != sp) {
                // Resetting to empty makes the next call take the empty path instead of failing on
                // the same data again.
                sp.edit().putString(uid, "").commit();
            }
            Logger.error("UpdateManager", 1, new Object[]{"restoreTabConfig failed, reset config:", uid, e});
        }
        Logger.warn("UpdateManager", 1, "restoreTabConfig, uid=", uid, ", map=", showList);
        return showList;
    }


    /**
     * 获取 tab 消息气泡
     *
     * @param greyIds 需显示的灰度 tab
     */
    public void queryMessagePlatform(List<Integer> greyIds) {
        // Requests bubbles for the fixed tabs plus the gray tabs that are shown, then sends the
        // response to the splash cache and the tab bubble manager.
        String uid = AccountManager.getInstance().getUid();
        if (Logger.isColorLevel()) {
            Logger.info("UpdateManager", 2, "[queryMsgPlatform], uid:" + uid);
        }
        GetMsgReq.Builder getMsgReq = GetMsgReq.newBuilder()
                .setType(0);


        //固定的气泡
        Set<Integer> fixedBubbleIds = new ArraySet(TabRegistry.getTabIds());
        // Fixed ids are all registered tab ids minus the bubble ids in the map's values. Example:
        // tab ids {1,2,3,10} and map {20→10} give {1,2,3}, and 10 is requested only when 20 is
        // among greyIds.
        fixedBubbleIds.removeAll(TabRegistry.getTabIdMap().values());

        Logger.info("UpdateManager", 1, "add bubble requst, fixedBubbleIds=" + fixedBubbleIds);
        for (int i : fixedBubbleIds) {

            getMsgReq.addItems(MsgItemReq.newBuilder().setEntryId(i).setReqType(1).build());
        }

        //灰度气泡
        if (null != greyIds) {
            for (int i : greyIds) {
                // Gray ids are keys of the tab id map; ids with no mapping are skipped.
                Integer bubId = (Integer) TabRegistry.getTabIdMap().get(i);
                if (null != bubId) {
                    getMsgReq.addItems(MsgItemReq.newBuilder().setEntryId(bubId).setReqType(1).build());

                    Logger.info("UpdateManager", 1, "add bubble requst, grey bubbleId=" + bubId);
                }
            }
        }

        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_message_plat.get_msg", getMsgReq.build(), GetMsgRsp.newBuilder().build(), new WnsRequestListener<GetMsgRsp>() {
            @Override
            public void notifyResult(RequestFlags flags, int i, Object o, GetMsgRsp getMsgRsp) {
                if (getMsgRsp != null && getMsgRsp.getEntriesList() != null) {
                    int count = getMsgRsp.getEntriesCount();
                    for (int j = 0; j < count; j++) {
                        MsgEntry msg = getMsgRsp.getEntries(j);
                        // Only the first entry with id 14 goes to SplashCacheManager, using its
                        // first message. If that entry has no messages, null extras, a null URL
                        // and zero times are passed.
                        if (msg.getEntryId() == 14) {
                            TabBubbleMessage message = null;
                            String jumpUrl = null;
                            long startTime = 0;
                            long endTime = 0;
                            int splashType = 0;
                            int jumpType = 0;
                            SplashExtInfo extra = null;
                            if (msg.getMsgsList() != null && msg.getMsgsCount() > 0) {
                                message = msg.getMsgs(0);
                                jumpUrl = message.getJumpUrl().toStringUtf8();
                                startTime = message.getStartTime();
                                endTime = message.getEndTime();
                                splashType = message.getSplashType();
                                jumpType = message.getJumpType();
                                BubbleExtraProto.BubbleFlag bubbleFlag = message.getBubbleFlag();
                                if (bubbleFlag != null && bubbleFlag.hasExtra()) {
                                    extra = bubbleFlag.getExtra();
                                }
                            }
                            SplashCacheManager.getInstance().parseSplashForUid(uid, extra, jumpUrl, startTime, endTime, splashType, jumpType);
                            break;
                        }
                    }
                    // The second pass hands only the first registered tab entry that carries a
                    // message to TabBubbleMsgManager and then returns, so other tabs' messages in
                    // the same response are not parsed.
                    for (int j = 0; j < count; j++) {
                        MsgEntry msg = getMsgRsp.getEntries(j);
                        Logger.info("UpdateManager", 1, "msg.getEntryId:" + msg.getEntryId());
                        if (TabRegistry.getTabIds().contains(msg.getEntryId())) {
                            if (msg.getMsgsList() != null && msg.getMsgsCount() > 0) {
                                Logger.info("UpdateManager", 1, "has message");
                                TabBubbleMsgManager.getInstance().parseTabBubbleInfo(msg.getEntryId(), msg.getMsgs(0));
                                return;
                            } else {
                                Logger.info("UpdateManager", 1, "NO message");
                            }
                        }

                    }
                }
            }

            @Override
            public void notifyEvent(RequestFlags requestFlags, int ii, long l, String s, Object o) {
                // Failures are only logged; existing bubbles and the splash cache stay as they
                // were.
                Logger.warn("UpdateManager", 1, "[queryMsgPlatform], retCode:" + l + ",errMsg:" + s);
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    /**
     * 通知服务端该气泡消息已读
     */
    public void ackMessage(int bubbleId) {
        // Sent without a response prototype or listener, so neither the result nor a failure is
        // observed here.
        AckMsgReq req = AckMsgReq.newBuilder().setAckMsgId(bubbleId).build();
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_message_plat.ack_msg_id", req, null, null);
    }

}
