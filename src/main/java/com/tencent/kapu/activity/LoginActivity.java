/*
 * Shows the login screen and signs the user in through QQ or WeChat, but only once the
 * privacy-policy checkbox is ticked. That choice is saved in PermissionPrefs and restored by
 * initViews. A tap on a login row goes through checkPolicyAgreed, then either starts the matching
 * SDK login or, when that app is not installed, opens its download page in a browser. The SDK
 * callbacks qqUiListener and weChatHandler turn the returned token or code into a WnsLoginManager
 * login behind a progress dialog. QQ results only reach qqUiListener because onActivityResult
 * forwards them. The activity registers itself with LoginManager in onCreate, clears itself in
 * onDestroy, and Back exits the whole app.
 */
package com.tencent.kapu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.account.QqLogin;
import com.tencent.account.WeChatService;
import com.tencent.common.config.AppConfig;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.managers.LoginManager;
import com.tencent.kapu.trace.TraceManager;
import com.tencent.kapu.utils.AppExitHelper;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.util.AppEnvironment;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsLoginManager;
import com.tencent.wns.WnsRequestSender;

import proto.kapu.login.AccountProtos;

import org.json.JSONObject;

/**
 * 登录界面，支持QQ登录和微信登录
 */
@QAPMInstrumented
public class LoginActivity extends BaseTitleBarActivity implements View.OnClickListener{

    /**
     * 登录用户openid
     */
    private String openId;
    /**
     * 登录用户accessToken
     */
    private String accessToken;
    /**
     * 登录渠道
     */
    private int loginType;
    private WnsRequestSender wnsManager = WnsRequestSender.getInstance();
    private Handler handler;
    private WeChatService wechatService;
    private QqLogin qqLoginHelper;

    private final int maxRetryCount = 50;
    private int retryCount = 0;
    protected boolean showBackView = false;
    protected boolean fullScreenMode = false;

    private View qqLoginLayout;
    private View wechatLoginLayout;
    private View starBar;
    /**
     * Comes from the caller's "ResultReceiver" extra and may be null; it is only ever told
     * RESULT_OK, with no data, when Back exits the app.
     */
    private ResultReceiver resultReceiver;
    private TextView userProtocolText;
    private ImageView policyConfirmIcon;
    private TextView privacyPolicyText;
    private LinearLayout readProtocolArea;
    /** 是否已经同意隐私政策**/
    private boolean policyAgreed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the measured span includes the base class setup;
        // activityCreateEndIns at the end of the method closes the same measurement.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        handler = new Handler();
        pageName = "loginPage";

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_login);

        parseIntent();
        qqLoginLayout = findViewById(R.id.qq_login_layout);
        qqLoginLayout.setOnClickListener(this);

        wechatLoginLayout = findViewById(R.id.wehcat_login_layout);
        wechatLoginLayout.setOnClickListener(this);

        // Both SDK helpers get listener fields that are already built, because field initialisers
        // run when the activity is constructed, before onCreate.
        qqLoginHelper = new QqLogin(this, qqUiListener);
        wechatService = new WeChatService(this);
        wechatService.setEventHandler(weChatHandler);

        starBar = findViewById(R.id.starBar);
        // The status bar view is painted with getStatuBarColor, which this class overrides to
        // transparent.
        immersionBar.statusBarView(starBar, getStatuBarColor());

        titleBar.getLeftText().setVisibility(View.GONE);

        //页面展现时上报
        ReportUtils.reportCommEvent("basicFunction", null, pageName, null, "pageViewDone", null, null, null, null, null, null, null);
        // initViews restores the saved agreement and sets the checkbox icon before the user can
        // tap a login row.
        initViews();

        Logger.debug("LoginActivity", 1, "onCreate end");
        TraceManager.getInstance().markStage(1);
        // Registers this instance with LoginManager; onDestroy passes the same instance to
        // clearLoginActivity.
        LoginManager.getInstance().setLoginActivity(this);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    protected void initViews() {
        // Restores the agreement from the "login_file" store, or false when nothing has been saved
        // yet, so a tick from an earlier launch still counts.
        policyAgreed = (Boolean) PermissionPrefs.get("login_file", "login_policy_agreement", Boolean.valueOf(false));
        userProtocolText = findViewById(R.id.tv_user_protocol);
        policyConfirmIcon = findViewById(R.id.iv_policy_confirm);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        readProtocolArea = (LinearLayout)findViewById(R.id.ll_read_protocol_area);
        privacyPolicyText.setOnClickListener(this);
        userProtocolText.setOnClickListener(this);
        readProtocolArea.setOnClickListener(this);
        // Must run after the icon lookup above; otherwise the null guard in updatePolicyIcon
        // returns and the icon keeps its layout default.
        updatePolicyIcon();
    }

    /**
     * Sets the agreed or not-agreed drawable to match policyAgreed, and does nothing if the icon
     * view has not been looked up yet.
     */
    private void updatePolicyIcon() {
        if (policyConfirmIcon == null) {
            return;
        }

        if (policyAgreed) {
            policyConfirmIcon.setImageDrawable(KapuApp.getContext().getResources().getDrawable(R.drawable.protocol_agree));
        } else {
            policyConfirmIcon.setImageDrawable(KapuApp.getContext().getResources().getDrawable(R.drawable.protocol_disagree));
        }
    }

    /**
     * Returns true when the policy is agreed. Otherwise it shows a non-cancelable prompt to read
     * the policy first, whose single button only dismisses it, and returns false so the caller
     * skips the login.
     */
    private boolean checkPolicyAgreed() {
        if (!policyAgreed) {
            CustomDialogUtils.showNonCancelableDialog(this,
                    null,
                    getString(R.string.pls_read_policy_first), null,
                    getString(R.string.dialog_permission_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    },
                    null);

            return false;
        }

        return true;
    }

    protected void parseIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            // getParcelableExtra gives null when the caller passed no receiver, which
            // onBackPressed tolerates.
            resultReceiver = intent.getParcelableExtra("ResultReceiver");
        }
    }

    @Override
    public void onClick(View view) {
        // The enter call pairs with onClickEventExit at the end of the method, and every case ends
        // in break, so the exit call always runs.
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.qq_login_layout:{
                // Until the policy is agreed nothing happens, not even the click report below.
                if (!checkPolicyAgreed()) {
                    break;
                }

                // QQ is detected by package name. Without it, a browser intent opens a download
                // page instead, and the "not installed" toast appears only if starting that intent
                // throws.
                if (AppEnvironment.isPackageInstalled("com.tencent.mobileqq")) {
                    qqLoginHelper.login();
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String url ="https://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.mobileqq";
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("LoginActivity", 1, "failed to open browser for download qq");
                        ToastHelper.makeInfoText(getApplicationContext(), "未安装QQ", Toast.LENGTH_SHORT).showToast();
                    }
                }

                //点击登录时上报
                ReportUtils.reportCommEvent("basicFunction", null, pageName, null, "clickLoginPage", null, null, "QQloginButton", null, null, null, null);
                break;
            }
            case R.id.wehcat_login_layout:
                if (!checkPolicyAgreed()) {
                    break;
                }

                // Same fallback as the QQ branch, but installation is checked through
                // WeChatService.
                if(wechatService != null && wechatService.isWeChatInstalled()) {
                    wechatService.login();
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.mm";
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("LoginActivity", 1, "failed to open browser for download wechat");
                        ToastHelper.makeInfoText(getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT).showToast();
                    }
                }

                //点击登录时上报
                ReportUtils.reportCommEvent("basicFunction", null, pageName, null, "clickLoginPage", null, null, "wxloginButton", null, null, null, null);
                break;
            // Each tap flips the flag, redraws the icon and saves the new value at once, so
            // initViews on a later launch sees the same choice.
            case R.id.ll_read_protocol_area:
                Logger.info("LoginActivity",Log.VERBOSE,"click protocal");
                policyAgreed = !policyAgreed;
                updatePolicyIcon();
                PermissionPrefs.put("login_file", "login_policy_agreement", Boolean.valueOf(policyAgreed));
                break;
            case R.id.tv_privacy_policy:
                HybridActivity.openUrl(LoginActivity.this, "https://privacy.qq.com");
                break;
            // Of the two policy links, only the user agreement also sends a click report.
            case R.id.tv_user_protocol:
                HybridActivity.openUrl(LoginActivity.this, "https://cmshow.qq.com/cmshow-weex/dist/web/service-agreement.html");
                //点击服务规范上报
                ReportUtils.reportCommEvent("basicFunction", null, pageName, null, "clickLoginPage", null, null, "serverRule", null, null, null, null);
                break;

        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * QQ登录监听
     */
    private IUiListener qqUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Receives the QQ SDK result as a JSONObject and passes access_token, openid,
            // expires_in and pay_token to WnsLoginManager.loginByQq. optString gives an empty
            // string and optLong gives 0 for missing keys. Any exception, including a failed cast
            // of the response, is only printed.
            try {

                showProgressDialog();

                JSONObject jsonObj = (JSONObject) response;
                Logger.info("LoginActivity",Log.VERBOSE, "onComplete : " + jsonObj.toString());

                // loginType is 1 for QQ here and 2 in the WeChat callback.
                loginType = 1;
                //获取access_token和openid
                AccountProtos.LoginProto request = (AccountProtos.LoginProto) AccountProtos.LoginProto.newBuilder()
                        .setLoginType(loginType)
                        .setClientType(1)
                        .setToken(accessToken = jsonObj.optString("access_token"))
                        .setAuthId(openId = jsonObj.optString("openid"))
                        .build();

                accessToken = jsonObj.optString("access_token");
                openId = jsonObj.optString("openid");
                final long expiresIn = jsonObj.optLong("expires_in");
                final String payToken = jsonObj.optString("pay_token");

                // 这里使用access_token和openid登录wns

                Bundle pf = new Bundle();
                // pay_token is not a loginByQq argument; it is passed inside this Bundle.
                pf.putString("pay_bundle_key_pay_token", payToken);
                WnsLoginManager.getInstance().loginByQq(accessToken, openId, expiresIn, pf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            // Failures show a toast and log the SDK error code and message; onCancel below only
            // logs.
            ToastHelper.makeInfoText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).showToast();
            Logger.info("LoginActivity",Log.VERBOSE, "onError : " + e.errorCode + " : " + e.errorMessage);
        }

        @Override
        public void onCancel() {
            Logger.info("LoginActivity",Log.VERBOSE, "onCancel()");
        }
    };

    /**
     * 微信登录回调
     */
    private IWXAPIEventHandler weChatHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {

        }

        @Override
        public void onResp(BaseResp resp) {
            // Only a successful SendAuth response with the expected state and a non-empty code
            // starts loginByWx. Other successful responses are dropped without feedback. Any error
            // code shows the SDK's errStr as a long toast when errStr is not empty.
            if (resp == null)
                return;
            Logger.info("WXEntryActivity",Log.VERBOSE,"weChat onResp : " + resp.errCode);
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:{
                    try {
                        if (resp instanceof SendAuth.Resp) {
                            SendAuth.Resp  r = (SendAuth.Resp ) resp;
                            // The AppConfig constant is the receiver of equals, so a null state
                            // simply fails the match instead of throwing.
                            if(AppConfig.WECHAT_LOGIN_STATE.equals(r.state)) {
                                String code = r.code;
                                if (!TextUtils.isEmpty(code)) {
                                    showProgressDialog();
                                    loginType = 2;
                                    AccountProtos.LoginProto request = (AccountProtos.LoginProto) AccountProtos.LoginProto.newBuilder()
                                            .setLoginType(loginType).setClientType(1)
                                            .setAuthId(code)
                                            .build();
                                    // 这里使用code登录WNS
                                    WnsLoginManager.getInstance().loginByWx(code);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
                break;
                default:
                    if(!TextUtils.isEmpty(resp.errStr)) {
                        ToastHelper.makeInfoText(getApplicationContext(), resp.errStr, Toast.LENGTH_LONG).showToast();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LoginActivity", "-->onActivityResult " + requestCode  + " resultCode=" + resultCode);
        // Only results with request codes 11101 or 10102 are handed to
        // Tencent.onActivityResultData, which reports the outcome to qqUiListener; all other
        // results are ignored here.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,qqUiListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wechatService is created in onCreate, so this relies on onCreate having completed.
        wechatService.unregister();
        LoginManager.getInstance().clearLoginActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Tells any waiting caller RESULT_OK with no data, then exits the app and kills the
        // process, so Back never returns to an earlier screen.
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_OK, null);
        }

        //登录页面直接退出App
        AppExitHelper.exitApp(this);
        android.os.Process.killProcess(android.os.Process.myPid());
        Logger.info("LoginActivity",1,"onBackPressed kill from LoginActivity");
    }

    @Override
    public int getStatuBarColor() {
        // This transparent color is what onCreate hands to immersionBar for starBar.
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean isImmersiveTitleBar() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super call in QAPM begin/end or started/stopped
     * calls, so the timings cover the base class work.
     */
    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
