/*
 * Robolectric tests that start shell screens with the intents that the launcher, a deep link or an
 * error path would use, then check what each screen starts, shows or stores. Both main-screen
 * tests follow the same order: zero CmShowActivity's static instanceCount, log in by QQ, wait for
 * AccountManager to be ready, run StartApp.setUpHost, then build CmShowActivity from a launcher
 * intent. The remaining tests drive LoginActivity, LogoutTipsActivity, TestActivity and
 * JumpActivity through clicks on views and dialogs, and read the started intent from the
 * activity's shadow.
 */
package com.tencent.kapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.kapu.activity.JumpActivity;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.activity.LogoutTipsActivity;
import com.tencent.kapu.activity.TestActivity;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.MainFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The screens of the shell, each started as the app or the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    @Test
    public void launcherWithASavedLoginBuildsTheFirstTabPage() throws Exception {
        // Other tests' activities stay alive in this JVM; only one CmShowActivity may run.
        java.lang.reflect.Field count = CmShowActivity.class.getDeclaredField("instanceCount");
        // setAccessible allows writing the counter whatever its visibility; get(null) reads the
        // static field.
        count.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) count.get(null)).set(0);
        WnsLoginManager.getInstance().loginByQq("qq-token", "qq-openid-shell", 7776000L, new Bundle());
        // Waits up to 500 × 20 ms = 10 s; there is no assertion here, so a login that never
        // becomes ready shows up as a failure further on.
        for (int i = 0; i < 500 && !AccountManager.getInstance().isReady(); i++) {
            Thread.sleep(20);
        }
        StartApp.setUpHost();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CmShowActivity activity = Robolectric.buildActivity(CmShowActivity.class, launcher).setup().get();
        ViewGroup page = activity.findViewById(R.id.main_fragment_root);
        // Up to 100 rounds, each idling 100 ms of looper time and sleeping 10 ms, until the
        // fragment root gets its first child.
        for (int i = 0; i < 100 && page.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        // The current fragment is cast to MainFragment; the first tab must be its only page and
        // its first child fragment must be resumed.
        MainFragment main = (MainFragment) activity.fragmentLauncher.getCurrentFragment();
        assertEquals(1, page.getChildCount());
        assertTrue(main.getChildFragmentManager().getFragments().get(0).isResumed());
    }

    @Test
    public void closedMainScreenNoLongerListensToTheMusicPlayer() throws Exception {
        java.lang.reflect.Field count = CmShowActivity.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
        WnsLoginManager.getInstance().loginByQq("qq-token", "qq-openid-music", 7776000L, new Bundle());
        for (int i = 0; i < 500 && !AccountManager.getInstance().isReady(); i++) {
            Thread.sleep(20);
        }
        StartApp.setUpHost();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CmShowActivity> controller = Robolectric.buildActivity(CmShowActivity.class, launcher).setup();
        MainFragment main = (MainFragment) controller.get().fragmentLauncher.getCurrentFragment();
        // Reaches the player's listener list through two private fields by reflection. The same
        // list reference is checked again after the screen is destroyed.
        List<?> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(KapuMusicPlayer.getInstance(), "player"), "listeners");
        assertTrue(listeners.contains(main));

        // The last main screen to close ends the process; this one is not the last.
        ((AtomicInteger) count.get(null)).incrementAndGet();
        // Drives the full teardown through onDestroy, after which the main fragment must no longer
        // be a listener.
        controller.pause().stop().destroy();
        assertFalse(listeners.contains(main));
    }

    @Test
    public void loginButtonsWaitForThePolicyThenOpenTheQqDownloadPage() {
        // Starts with the policy not agreed.
        PermissionPrefs.put("login_file", "login_policy_agreement", Boolean.FALSE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Without agreement, a QQ-login click must show the read-policy prompt and start nothing.
        activity.findViewById(R.id.qq_login_layout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertEquals(activity.getString(R.string.pls_read_policy_first),
                ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping the read-protocol area stores the agreement as true.
        activity.findViewById(R.id.ll_read_protocol_area).performClick();
        assertEquals(Boolean.TRUE, PermissionPrefs.get("login_file", "login_policy_agreement", Boolean.FALSE));
        activity.findViewById(R.id.qq_login_layout).performClick();
        // With agreement, the same click starts a VIEW intent whose URI names the QQ package.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getData().toString().contains("com.tencent.mobileqq"));
    }

    @Test
    public void logoutTipsLogOutShowTheReasonAndLeadToLogin() {
        // A saved login that the logout screen must clear when it opens.
        PermissionPrefs.put("login_file", "login_user_210", "50001");
        // The error message passed here must appear unchanged in the dialog.
        Intent intent = new Intent().putExtra("err_code", 105003).putExtra("err_msg", "登录已过期");
        LogoutTipsActivity activity = Robolectric.buildActivity(LogoutTipsActivity.class, intent).setup().get();

        assertEquals("", PermissionPrefs.get("login_file", "login_user_210", "x"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("登录已过期", ((TextView) tip.findViewById(R.id.tv_message)).getText().toString());
        // The dialog's right button leads to the login screen and finishes this screen.
        tip.findViewById(R.id.btn_right).performClick();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra defaults to true here, so a missing extra would fail the check just as a true
        // one would.
        assertFalse(login.getBooleanExtra("isShowBackView", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debugScreenOpensAndClosesAtOnce() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The debug screen finishes during its own setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkOpensTheMainScreenWithItsUri() {
        Uri link = Uri.parse("cmshowidol://ui_openPage?pageName=home");
        JumpActivity activity = Robolectric.buildActivity(JumpActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();

        // JumpActivity forwards the link to CmShowActivity with jumpCode 2, the original URI and
        // the user-status check flag. The defaults 0 and false make a missing extra fail.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(CmShowActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("jumpCode", 0));
        assertEquals(link, main.getParcelableExtra("jumpParmas.uri"));
        assertTrue(main.getBooleanExtra("jumpParmas.isNeedCheckUserStatus", false));
    }
}
