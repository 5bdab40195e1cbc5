/*
 * Drives LoginActivity's QQ and WeChat buttons end to end. Each click adds a request to the SDK
 * request list, and the test feeds back the answer the app would receive. The test then polls
 * until AccountManager is ready and its uid maps, in WnsBackend's store, to an account with the
 * expected openId and the manager's token. QQ answers through onActivityResult, while WeChat
 * answers by launching WXEntryActivity with response extras. Each test then checks the login type
 * recorded.
 */
package com.tencent.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.common.config.AppConfig;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.WnsBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Login from LoginActivity's buttons: QQ's or WeChat's answer, the WNS login, the saved account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity activity;

    @Before
    public void openLoginScreen() {
        // Both packages are installed before the activity is built, so both login routes see their
        // app as present.
        for (String app : new String[]{Tencent.QQ_PACKAGE, WXAPIFactory.WECHAT_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Done in setup, so every test has clicked this area before pressing a login button.
        activity.findViewById(R.id.ll_read_protocol_area).performClick();
    }

    @Test
    public void qqButtonLogsIn() throws Exception {
        activity.findViewById(R.id.qq_login_layout).performClick();
        // The last request is used, not the first, because Tencent.requests is never cleared in
        // this class.
        assertEquals("login", Tencent.requests.get(Tencent.requests.size() - 1).kind);
        // QQ's answer comes back as the activity result.
        Intent answer = new Intent().putExtra("access_token", "qq-token").putExtra("openid", "qq-openid-2")
                .putExtra("expires_in", 7776000L).putExtra("pay_token", "pay");
        // These extras carry QQ's login answer; their openid is the one awaitLogin later matches
        // in the store.
        shadowOf(activity).callOnActivityResult(11101, Activity.RESULT_OK, answer);
        BackendStore.Account account = awaitLogin("qq-openid-2");
        assertEquals(1, AccountManager.getInstance().getLoginType());
        assertEquals("qq-token", account.accessToken);
    }

    @Test
    public void weChatButtonLogsIn() throws Exception {
        activity.findViewById(R.id.wehcat_login_layout).performClick();
        // This takes the last entry for the same reason as with Tencent.requests: the list is not
        // cleared here.
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.requests.get(WXAPIFactory.requests.size() - 1);
        // WeChat answers by starting the app's WXEntryActivity.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", SendAuth.TYPE)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "wx-openid-9.code1")
                .putExtra("_wxapi_sendauth_resp_state", req.state);
        assertEquals(AppConfig.WECHAT_LOGIN_STATE, req.state);
        // setup() takes WXEntryActivity through create, start and resume with the answer as its
        // intent.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        BackendStore.Account account = awaitLogin("wx-openid-9");
        assertEquals(2, AccountManager.getInstance().getLoginType());
        // The same WeChat login is recorded as 2 by AccountManager and as 3 on the stored account.
        assertEquals(3, account.loginType);
    }

    /** The account of openId, once the app has saved its login and is ready. */
    private static BackendStore.Account awaitLogin(String openId) throws InterruptedException {
        BackendStore store = WnsBackend.getInstance().store();
        await(() -> {
            AccountManager manager = AccountManager.getInstance();
            // The uid is read again on every poll, and the account saved for it must have the
            // right openId and the same token the manager holds.
            BackendStore.Account saved = store.account(manager.getUid());
            return manager.isReady() && saved != null && saved.openId.equals(openId) && saved.token != null
                    && saved.token.equals(manager.getToken());
        });
        // The account is looked up again after the wait, so it belongs to the uid current at that
        // point.
        return store.account(AccountManager.getInstance().getUid());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // This is a wall-clock deadline of 10 seconds; each round idles the main looper and sleeps
        // 5 ms, giving other threads time to post back.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that never holds fails with
            // "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }
}
