/*
 * Drives account login through the WNS agent and the app-side work that follows a login. QQ and
 * WeChat OAuth logins both end in onOAuthLoginFinished, which writes the returned account fields
 * to PermissionPrefs and then calls loginWns, which reads those same prefs back to log in with the
 * stored account. When that login succeeds, saveLoginInfo stores the ticket and calls
 * onLoginSuccess. autoLogin reuses loginWns with whatever an earlier login stored, so the three
 * login_file prefs are the state that ties these paths together. onLoginSuccess records the user
 * id and then starts HMS setup, content updates, a flag refresh and online tracking.
 */
package com.tencent.wns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.base.util.LazySingleton;
import com.tencent.beacon.event.UserAction;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.feedback.eup.CrashReporter;
import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSDisposableCallback;
import com.tencent.hms.HMSResult;
import com.tencent.hms.HmsManager;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.event.JsCallbackRequest;
import com.tencent.kapu.event.ToggleState;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.LoginManager;
import com.tencent.kapu.managers.OnlineManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.DecryptUtils;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.QAPM;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.util.AppEnvironment;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.ipc.RemoteCallbacks;
import com.tencent.wns.ipc.WnsIpcProtocol;
import com.tencent.wns.service.WnsTransferConfig;

import proto.login.account.LoginProto.LoginPayload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WnsLoginManager {
    /**
     * Holder that builds the shared manager through newInstance; getInstance returns whatever it
     * holds.
     */
    private static final LazySingleton<WnsLoginManager> instanceHolder = new LazySingleton<WnsLoginManager>(){
        @Override
        protected WnsLoginManager newInstance(){return new WnsLoginManager();}
    };
    /**
     * Only onLoginSuccess sets this, so it stays null until a login has completed.
     */
    private String userId;
    /**
     * Only initHmsCore creates this client, so getWnsClient returns null before the first call to
     * it.
     */
    private KapuWnsNetworkTransfer wnsClient;
    public static WnsLoginManager getInstance(){
        return (WnsLoginManager)instanceHolder.get();
    }
    /**
     * loginWns passes the stored user id, then 0 on success or the agent's code and message; it
     * passes -99 when the stored prefs are empty.
     */
    public interface LoginCallback{
        void onLoginResult(String s, int i, String l);
    }

    public WnsLoginManager() {
    }



    public String getUserId() {
        return userId;
    }

    /**
     * autoLogin selects the silent path. A fresh login calls checkAllContentUpdate with true and
     * 10001, an automatic one with false and 0, and ToggleState.enabled copies the flag.
     */
    public void onLoginSuccess(String s, boolean autoLogin) {
        Logger.info("WnsLoginManager", 1, "login success userId:" + s);
        this.userId = s;

        AccountManager.getInstance().markReady();

        LoginManager.getInstance().fetchUserInfo(s, autoLogin, "afterLogin");
        initHmsCore();
        /* 触发内容更新 */
        ContentUpdateHandler.getInstance().checkAllContentUpdate(!autoLogin, autoLogin ? 0 : 10001, true);

        ToggleState refreshGlobalFlags = new ToggleState();
        refreshGlobalFlags.enabled = autoLogin;
        EventBus.getDefault().post(refreshGlobalFlags);

        /* 打开在线管理功能 */
        OnlineManager.getInstance().start();


    }

    public void initHmsCore() {

        // Creation is skipped only when a client already exists and HMS reports it is set up for
        // the current uid; in every other case the client is replaced and HMS is set up again, for
        // example after a different uid logs in.
        if (wnsClient != null) {
            if (HmsManager.getInstance().hasInit(AccountManager.getInstance().getUid())) {
                return;
            }
        }
        wnsClient = new KapuWnsNetworkTransfer("YOUR_APP_ID",
                WnsAgent.getAgent());
        HMSDisposableCallback hmsDisposableCallback = new HMSDisposableCallback(new Function1<HMSResult<HMSCore>, Unit>(){



            @Override
            public Unit invoke(HMSResult<HMSCore> hmsResult) {
                // Any result that is not Success is cast to Fail, so the callback expects only
                // those two result types.
                if (hmsResult instanceof HMSResult.Success) {
                    Logger.info("WnsLoginManager", 1, "initHmsCore success ");
                } else {
                    HMSResult.Fail failResult = (HMSResult.Fail) hmsResult;
                    Logger.info("WnsLoginManager", 1, "initHmsCore fail e= " + failResult.getError().getMessage());
                }
                return null;
            }
        });
        HmsManager.getInstance().initHmsCore(KapuApp.getContext(),
                AccountManager.getInstance().getUid(),
                hmsDisposableCallback);
    }

    public KapuWnsNetworkTransfer getWnsClient() {
        return wnsClient;
    }

    /**
     * Only the message is passed on for display; the error code appears in the log alone.
     */
    public void onLoginFailure(int errCode, String s) {
        Logger.error("WnsLoginManager", 1, "login failure:" + s + " errCode=" + errCode);

        LoginManager.getInstance().showLoginError(s);
    }

    public void logout(String s) {
        Logger.error("WnsLoginManager", 1, "logout account:" + s);
        WnsAgent.getAgent().logout(true, null);
    }


    /**
     * loginType is 1 for QQ and 2 for WeChat, as loginByQq and loginByWx pass it; bundle is used
     * only later by saveLoginInfo.
     */
    protected void onOAuthLoginFinished(WnsIpcProtocol.IpcRequest request, WnsIpcProtocol.LoginResponse response,
            final int loginType, final Bundle bundle) {
        Logger.error("WnsLoginManager", 1, "oAuthPassword onLoginFinished:" + response);

        int errCode = response.getCode();
        int bizCode = response.getBizCode();

        byte[] bizBuffer = response.getData();

        // Success needs zero transport and business codes and a non-empty buffer. The buffer is
        // parsed even when a code fails, so a business error message can still be read from it.
        boolean success = errCode == 0 && bizCode == 0 && bizBuffer != null && bizBuffer.length > 0;
        Logger.error("WnsLoginManager", 1,
                "oAuthPassword onLoginFinished errCode:" + errCode + " bizCode:" + bizCode
                        + " bizBuffLength:" + (bizBuffer == null ? -1 : bizBuffer.length));
        LoginPayload payload = null;

        if (bizBuffer != null && bizBuffer.length > 0) {
            try {
                payload = LoginPayload.parseFrom(bizBuffer);
            } catch (Throwable th) {
                Logger.error("WnsLoginManager", 1,
                        "oAuthPassword onLoginFinished parse bizbuffer e=" + th.toString());
            }
        }

        if (success && payload != null) {
            AccountInfo wnsAccountInfo = response.getAccountInfo();
            if (wnsAccountInfo != null) {
                // loginWns reads back exactly these three prefs, so they must be written before it
                // is called. It uses -1 when login_type is absent.
                PermissionPrefs.put("login_file", "login_user_210", wnsAccountInfo.getUserId());
                PermissionPrefs.put("login_file", "login_type", Integer.valueOf(wnsAccountInfo.getLoginType()));
                PermissionPrefs.put("login_file", "login_wns_account_name", wnsAccountInfo.getAccountName());

                final LoginPayload loginPayload = payload;
                loginWns(new LoginCallback() {
                    @Override
                    public void onLoginResult(String uid, int errCode, String errMsg) {
                        if (errCode == 0) {
                            WnsLoginManager.this.saveLoginInfo(loginPayload, loginType, bundle);
                        } else {
                            onLoginFailure(errCode, errMsg);
                        }
                    }
                });
                // This return keeps the "account info null" failure from also firing once loginWns
                // has started.
                return;
            }
            onLoginFailure(-99, "account info null");

        } else if (errCode != 583) {
            String errMsg = response.getMessage();
            // On a business error with a JSON bizMessage, its errmsg field replaces the response
            // message. optString gives "" if the field is missing, and the response message is
            // kept if the JSON fails to parse.
            if (bizCode != 0 && payload != null && !TextUtils.isEmpty(payload.getBizMessage())) {
                try {
                    errMsg = new JSONObject(payload.getBizMessage()).optString("errmsg");
                } catch (Throwable th2) {
                }
            }
            onLoginFailure(errCode, errMsg);
        }

    }

    /**
     * The bundle is kept for saveLoginInfo, which reads the pay token from it only for login type
     * 1.
     */
    public void loginByQq(String code, String openId, long expire, final Bundle bundle) {
        Logger.info("WnsLoginManager", 1, "login wns by auth qq");
        WnsTransferConfig wnsAgent = WnsAgent.getAgent();
        RemoteCallbacks.ResultCallback resultCallback = new RemoteCallbacks.ResultCallback() {
            @Override
            public void onResultFinished(WnsIpcProtocol.IpcRequest request, WnsIpcProtocol.LoginResponse response) {
                WnsLoginManager.this.onOAuthLoginFinished(request, response, 1, bundle);
            }
        };
        wnsAgent.loginWithQq(openId, code, expire, resultCallback);
    }

    /**
     * No bundle is passed here, so a WeChat login never stores a pay token.
     */
    public void loginByWx(String s) {
        Logger.info("WnsLoginManager", 1, "login wns by auth wx");
        WnsAgent.getAgent().loginWithWx(s, new RemoteCallbacks.ResultCallback() {
            @Override
            public void onResultFinished(WnsIpcProtocol.IpcRequest request, WnsIpcProtocol.LoginResponse response) {
                WnsLoginManager.this.onOAuthLoginFinished(request, response, 2, null);
            }
        }, 1);
    }

    public void autoLogin(final Activity activity) {
        // With no logged-in account this returns at once and the callback is never run.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        loginWns(new LoginCallback() {
            @Override
            public void onLoginResult(String uid, int errCode, String errMsg) {
                // A finishing activity blocks both success handling and the redirect, which leaves
                // the login state as it is.
                if (activity.isFinishing()) {
                    Logger.error("WnsLoginManager", 1, "autoLogin activity isFinishing");
                } else if (errCode == 0) {
                    WnsLoginManager.getInstance().onLoginSuccess(uid, true);
                } else {
                    // On failure the app logs out and opens LoginActivity with the current
                    // intent's jump params copied in.
                    KapuApp.logout(BaseApplication.getContext());
                    Intent intent = new Intent(activity, LoginActivity.class);
                    JumpUtils.copyJumpParams(intent, activity.getIntent());
                    activity.startActivity(intent);
                }
            }
        });

    }

    public void loginWns(final LoginCallback callback) {
        Logger.info("WnsLoginManager", 1, "loginWns begin");
        // uid holds the stored account name and uin holds the stored user id; the callback
        // receives uin, not the account name.
        final String uid = (String) PermissionPrefs.get("login_file", "login_wns_account_name", "");
        final String uin = (String) PermissionPrefs.get("login_file", "login_user_210", "");
        int accoutType = ((Integer) PermissionPrefs.get("login_file", "login_type",
                Integer.valueOf(-1))).intValue();
        // If either value is empty there is no stored login. The callback then gets -99 at once
        // and the agent is never called.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(uin)) {
            Logger.info("WnsLoginManager", 1, "loginWns params error.");
            if (callback != null) {
                callback.onLoginResult(uin, -99, "loginWns params error.");
                return;
            }
            return;
        }
        WnsAgent.getAgent().loginWithAccount(uid, uin, false, true, 1,
                new RemoteCallbacks.ContentCallback() {
                    @Override
                    public void onContentFinished(WnsIpcProtocol.AuthRequest authRequest, WnsIpcProtocol.AuthResponse authResponse) {
                        Logger.info("WnsLoginManager", 1,
                                "loginWns end. ResultCode:" + authResponse.getCode());
                        // Responses with code 583 are dropped without calling the callback.
                        if (authResponse.getCode() == 583) {
                            return;
                        }
                        if (callback != null) {
                            callback.onLoginResult(uin, authResponse.getCode(), authResponse.getMessage());
                        }
                    }
                }, accoutType);
    }

    /**
     * Builds a TicketInfo from the payload's ticket, saves it in the user's own database and tags
     * the crash, analytics, performance and trace reporters with the uid. It then runs the
     * app-level login success path with autoLogin false.
     */
    public void saveLoginInfo(LoginPayload payload, int login_type, Bundle bundle) {
        TicketInfo ticket = new TicketInfo();
        ticket.uid = payload.getTicket().getUid();
        ticket.token = payload.getTicket().getToken();
        ticket.expire_ts = payload.getTicket().getExpireTs();
        ticket.access_token = payload.getTicket().getAccessToken();
        WnsAgent.getAgent().putExtra("token", ticket.token);
        ticket.openid = payload.getTicket().getOpenId();
        ticket.login_type = login_type;
        //TOKEN加密存储 ↓

        String aesKey = AccountManager.buildAesKey(ticket.uid);
        ticket.tokenEncryptType = 1;
        // The uid-derived key is passed as both of the last two arguments; type 1 marks the stored
        // token as encrypted.
        ticket.tokenEncrypt = DecryptUtils.aesEncrypt(ticket.token, aesKey, aesKey);


        if (null != bundle && login_type == 1) {
            String pay_token = bundle
                    .getString("pay_bundle_key_pay_token");
            ticket.pay_token = pay_token;
        }

        // If encryption gives an empty result, the plain token is stored with type 0, so anything
        // reading it must check tokenEncryptType.
        if (TextUtils.isEmpty(ticket.tokenEncrypt)) {
            ticket.tokenEncrypt = ticket.token;
            ticket.tokenEncryptType = 0;
        }

        // The database is switched to this uid before saving, so the ticket goes into that user's
        // storage.
        KapuApp.getAppRuntime().switchDatabase(ticket.uid);

        KapuApp.getAppRuntime().getStorage().save(ticket);
        KapuApp.getAppRuntime().getStorage().save(ticket);


        KapuApp.getAppRuntime().getTencent().setOpenId(payload.getTicket().getOpenId());

        CrashReporter.setUserId(BaseApplication.getContext(), ticket.uid);
        UserAction.setUserID(ticket.uid);
        QAPM.setProperty(102, ticket.uid);

        //trace
        TraceReporter.setUser(ticket.uid);

        LoginManager.getInstance().onLoginSuccess(payload);
        onLoginSuccess(payload.getTicket().getUid(), false);

        EventBus.getDefault().post(new JsCallbackRequest(1));
        // Only type 2 is reported as wxlogin; every other type, including 1, is reported as
        // QQlogin.
        ReportUtils.reportCommEvent(
                "basicFunction",
                null,
                "loginPage",
                null,
                "login",
                null,
                null,
                login_type == 2 ? "wxlogin" : "QQlogin",
                null,
                "0",
                null,
                null
        );

        AppEnvironment.reportOnline("login");
    }
}
