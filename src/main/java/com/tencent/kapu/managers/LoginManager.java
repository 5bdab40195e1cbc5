/*
 * Coordinates the end of a login. onLoginSuccess saves the new uid, resets account and user-info
 * state, binds the push account, and tells the engine and the event bus that login completed.
 * fetchUserInfo requests the user's profile, stores it, dispatches the device render level, and
 * starts avatar and room resource downloads. Meanwhile checkContentUpdated polls every 50 ms until
 * the content check list is empty and both downloads have reported, or until a wait limit is hit,
 * and then moves the registered LoginActivity on to the home screen. The activity reference is
 * shared state that the polling, gotoMainActivity and showLoginError all read.
 */
package com.tencent.kapu.managers;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.event.FollowStateManager;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.RscDownloader;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.DeviceInfoUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import proto.login.account.LoginProto;

public class LoginManager {
    /**
     * Set by the login screen and cleared when it goes away; the polling, gotoMainActivity and
     * showLoginError do nothing without it.
     */
    private LoginActivity loginActivity;

    public LoginManager() {
    }

    public static LoginManager getInstance() {
        return LoginManagerHolder.instance;
    }


    /**
     * Holder class: the instance is created when getInstance first loads this class.
     */
    private static class LoginManagerHolder {
        private static LoginManager instance = new LoginManager();
    }


    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
        Logger.info("LoginManager", 1, "setLoginActivity " + (loginActivity == null ? "null" : "LoginActivity"));
    }

    /**
     * Clears the reference only when the caller is the registered activity, so an older activity
     * going away cannot drop a newer one that registered after it.
     */
    public void clearLoginActivity(LoginActivity loginActivity) {
        if (this.loginActivity == loginActivity) {
            this.loginActivity = null;
        }
    }

    /**
     * Static, and independent of the registered activity. notifyEngineLoginSuccess is called after
     * AccountManager.reset, so the login type it reads is taken after the reset.
     */
    public static void onLoginSuccess(final LoginProto.LoginPayload loginPayload) {

        // put uid to file
        final String spName = "login_file";
        final String userId = "login_user_210";
        PermissionPrefs.put(spName, userId, loginPayload.getData().getUid());

        AccountManager.reset();

        UserInfoManager.resetInstance();
        XGPushManager.bindAccount(KapuApp.getContext(), loginPayload.getData().getUid());
        notifyEngineLoginSuccess();

        EventBus.getDefault().post(new MapPayload(2, null));

    }

    /**
     * Maps login type 1 to qq, 2 to wx and anything else to guest; for example, type 0 sends
     * loginFrom guest with the LoginComplete event. Errors are logged, never thrown into the login
     * flow.
     */
    private static void notifyEngineLoginSuccess() {
        try {
            if (Logger.isColorLevel()) {
                Logger.debug("LoginManager", 2, "[notifyEnginOnLoginSuccess]");
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventName", "LoginComplete");
            String loginFrom = "guest";
            if (AccountManager.getInstance().getLoginType() == 1) {
                loginFrom = "qq";
            } else if (AccountManager.getInstance().getLoginType() == 2) {
                loginFrom = "wx";
            }

            if (Logger.isColorLevel()) {
                Logger.warn("LoginManager", 2, "loginFrom:", loginFrom);
            }

            jsonObject.put("loginFrom", loginFrom);

            FollowStateManager.getInstance().dispatchEvent("LoginComplete", jsonObject);
        } catch (Throwable t) {
            Logger.error("LoginManager", 1, t);
        }
    }

    /**
     * Requires loginActivity to be non-null, and both callers check that first. Jump parameters
     * from the login intent are copied to the home screen, and then the login screen closes
     * without a transition animation.
     */
    private void gotoMainActivity() {
        Logger.debug("LoginManager", 1, "gotoMainActivity");
        Intent jumpIntent = new Intent();
        JumpUtils.copyJumpParams(jumpIntent, loginActivity.getIntent());
        jumpIntent.putExtra("jumpParmas.isNeedMainJump", false);
        jumpIntent.putExtra("flag_jump_tab_override_by_abtest", true);
        JumpUtils.openHome(6, loginActivity, jumpIntent, null);

        loginActivity.finish();
        loginActivity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    /**
     * Poll limit for checkContentUpdated; with 50 ms between polls it caps the wait at roughly
     * five seconds.
     */
    private final int maxWaitCount = 100;
    /**
     * Reset to 0 by each fetchUserInfo call that runs the content check.
     */
    private int waitCount = 0;

    /**
     * Read by the polling; cleared when a profile response arrives and set again by the two
     * download callbacks.
     */
    protected boolean avatarResDownloaded = false;
    protected boolean roomResDownloaded = false;
    /**
     * An empty uid does nothing. The request is asynchronous, and the content check below starts
     * at once without waiting for the response. Passing skipContentCheck refreshes the profile
     * without driving the login screen forward.
     */
    public void fetchUserInfo(final String uid, final boolean skipContentCheck, final String from) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        try {
            JSONArray uidsArrary = new JSONArray();
            JSONObject uidObj = new JSONObject();
            uidObj.put("uid", uid);
            JSONArray maskArray = new JSONArray();
            // The uid and its requested mask ids form the only element of uids; param25 below
            // carries this device's product, model, CPU and memory figures.
            maskArray.put(1).put(2).put(4).put(5).put(25);
            uidObj.put("maskIds", maskArray);
            uidsArrary.put(uidObj);

            JSONObject requestObj = new JSONObject();
            requestObj.put("uids", uidsArrary);
            requestObj.put("from", from);

            JSONObject param1 = new JSONObject();
            param1.put("detail", 0);
            requestObj.put("param1", param1);

            JSONObject param25 = new JSONObject();
            param25.put("producer", Build.PRODUCT);
            param25.put("model", Build.MODEL);
            param25.put("cpuCnt", DeviceInfoUtil.getCpuCount());
            param25.put("cpuFreq", DeviceInfoUtil.getCpuFrequencyMhz());
            param25.put("mem", DeviceInfoUtil.getTotalMemory());
            requestObj.put("param25", param25);

            Logger.info("LoginManager", 1, "getUserInfo from: "+ from + ", reqParam: " + requestObj.toString());
            byte[] reqData = requestObj.toString().getBytes("UTF-8");
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_userinfo.get_users_info", reqData, new WnsRequestListener<byte[]>() {

                @Override
                public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int i, Object context, byte[] data) {
                    Logger.info("LoginManager", 1, "getUserInfo onUISuccess");
                    try {
                        String strJson = new String(data, "UTF-8");
                        JSONObject userdata = new JSONObject(strJson);
                        // updateUserInfo runs before getCurrentUserInfo below, so the user info
                        // read there already reflects this response.
                        UserInfoManager.getInstance().updateUserInfo(uid, userdata);
                        Logger.info("LoginManager", 1, "getUserInfo strJson:" + strJson);

                        HashMap<String, Object> requestExtras = new HashMap<String, Object>();
                        requestExtras.put("errCode", 0);
                        requestExtras.put("errMsg", "");
                        requestExtras.put("rspJson", strJson);
                        AccountManager.getInstance().setExtras(requestExtras);

                        {
                            // Clearing both flags here makes the polling wait for the downloads
                            // started by this response.
                            avatarResDownloaded = false;
                            roomResDownloaded = false;

                            UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();

                            // rspMaskId25 holds JSON that is wrapped as renderLevel in a
                            // DeviceRenderLevelUpdated event; a parse failure only skips the
                            // event.
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.rspMaskId25)) {
                                try {
                                    JSONObject eventRenderLevels = new JSONObject();
                                    JSONObject tmp = new JSONObject(userInfo.rspMaskId25);
                                    eventRenderLevels.put("renderLevel", tmp);

                                    FollowStateManager.getInstance().dispatchEvent("DeviceRenderLevelUpdated", eventRenderLevels);

                                    Logger.debug("LoginManager", 1, "getUserInfo update renderLevel: " + userInfo.rspMaskId25);
                                } catch (Exception e) {
                                    Logger.debug("LoginManager", 1, "getUserInfo parseRender level failed: " + userInfo.rspMaskId25);
                                }
                            } else {
                                Logger.debug("LoginManager", 1, "getUserInfo error no renderLevel data");
                            }

                            // Each callback sets its flag whether or not the download succeeded.
                            // success is only logged.
                            ResourceCacheManager.getInstance().downloadUserMaterials(userdata,
                                    new RscDownloader.DownloadCallback() {
                                        @Override
                                        public void onDownloadFinish(boolean success, String tag, List<KapuRscItem> rscItems, String faceDataJson) {
                                            avatarResDownloaded = true;
                                            Logger.warn("LoginManager", 1, "getUserInfo predownload avatar res ret: ", success);

                                        }
                                    },
                                    new RscDownloader.DownloadCallback() {
                                        @Override
                                        public void onDownloadFinish(boolean success, String tag, List<KapuRscItem> rscItems, String faceDataJson) {
                                            roomResDownloaded = true;
                                            Logger.warn("LoginManager", 1, "getUserInfo predownload room res ret: ", success);

                                        }
                                    });

                        }

                    } catch(Exception e) {
                        Logger.error("LoginManager", 1, "SSOConstants.USERS_INFO_CMD error e=" + e.toString());
                    }

                    // This sits outside the try, so the raw response bytes are written to the
                    // user's profile folder even when parsing failed; the write runs on a
                    // TaskExecutor thread.
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            String path = FileUtils.getProfileDir(uid) + "userdata";
                            FileUtils.writeBytesToFile(data, path);
                        }
                    });

                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int i, long retCode, String errMsg, Object context) {
                    Logger.info("LoginManager", 1, "getUserInfo onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            });

        } catch (Throwable t) {
            Logger.debug("LoginManager", 1, "getUserInfo handle rsp failed ", t);
        }

        // Only when the content check runs are the check list and the wait counter reset before
        // polling begins.
        if (!skipContentCheck) {
            Logger.debug("LoginManager", 1, "getUserInfo checkContentUpdated ");
            ContentUpdateHandler.getInstance().resetLoginCheckList();
            waitCount = 0;
            checkContentUpdated();
        }
    }

    /**
     * Each call counts one poll. Once waitCount exceeds 100, which happens on the 102nd call, the
     * user is sent home even if content or downloads are unfinished.
     */
    private void checkContentUpdated() {
        boolean completed = ContentUpdateHandler.getInstance().isLoginCheckListEmpty();
        if (completed) {
            Logger.info("LoginManager", 1, "checkContentUpdated completed:" + completed + " mCurWaitSdkInitIimes:" + waitCount +
                    " mIsAvatarResDownloadCompleted:" + avatarResDownloaded + " mIsRoomResDownloadCompleted:" + roomResDownloaded);
        }
        // With loginActivity null, both the timeout branch and the success branch are skipped, and
        // the scheduled runnable returns at once, so polling stops.
        if (loginActivity != null && waitCount > maxWaitCount) {
            loginActivity.hideProgressDailog();
            gotoMainActivity();
            return;
        }

        ++waitCount;
        if ((loginActivity != null) && completed && avatarResDownloaded && roomResDownloaded) {
            loginActivity.hideProgressDailog();
            gotoMainActivity();
        } else {
            // Polls again after 50 ms on TaskExecutor; the runnable stops if the login screen is
            // gone or finishing, so a closed screen never triggers the jump.
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginActivity == null || loginActivity.isFinishing()) {
                        return;
                    }
                    checkContentUpdated();
                }
            }, 50L);
        }
    }

    /**
     * Ignored when no login screen is registered. An empty message is replaced by a fixed fallback
     * text, and the toast is shown with 3000 as its duration.
     */
    public void showLoginError(final String msg) {
        if (loginActivity != null) {
            loginActivity.hideProgressDailog();
            String errorMsg = msg;
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "登陆失败，稍后再试";
            }
            ToastHelper.makeText(loginActivity, 1, errorMsg, 3000).setMultiLine().showToast();
        }
    }
}
