/*
 * Robolectric tests of account state. They cover restoring a saved login after
 * AccountManager.reset, dropping a ticket whose token no longer decrypts, unbinding push on
 * logout, the encryption of rows in the user database file, and fetching user infos from the
 * WnsBackend store. Tests call storeLogin, then reset, then getInstance, so the stored ticket is
 * what a fresh AccountManager finds. await polls a condition while idling the main looper, for
 * work finished on other threads or in posted callbacks.
 */
package com.tencent.kapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.DecryptUtils;
import com.tencent.util.PermissionPrefs;
import com.tencent.util.StringUtils;
import com.tencent.wns.WnsLoginManager;
import com.tencent.wns.backend.WnsBackend;
import com.tencent.wns.backend.handler.CmshowarUserinfoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The account and user jobs of the shell: login restore, the user database, profiles. */
@RunWith(RobolectricTestRunner.class)
public class ShellAccountTest {

    /** Stores a ticket as the login does and points the saved login at it. */
    private static void storeLogin(String uid, String tokenEncrypt, int encryptType) {
        TicketInfo ticket = new TicketInfo();
        ticket.uid = uid;
        ticket.openid = "openid-" + uid;
        ticket.login_type = TicketInfo.ACCOUNT_TYPE_QQ;
        ticket.tokenEncryptType = encryptType;
        ticket.tokenEncrypt = tokenEncrypt;
        // Switches to the uid's own database first, so the ticket is saved there. Its file is
        // named after the normalised uid, as the encryption test opens it.
        KapuApp.getAppRuntime().switchDatabase(uid);
        KapuApp.getAppRuntime().getStorage().save(ticket);
        PermissionPrefs.put("login_file", "login_user_210", uid);
    }

    @Test
    public void loginIsRestoredFromTheStoredTicketAfterARestart() {
        // Encryption type 1 is paired with an AES cipher text made with a key built from the uid;
        // the same key string is passed for both key arguments.
        String key = AccountManager.buildAesKey("30001");
        storeLogin("30001", DecryptUtils.aesEncrypt("token-30001", key, key), 1);

        // Dropping the singleton makes getInstance rebuild from storage, as after a restart.
        AccountManager.reset();
        AccountManager account = AccountManager.getInstance();

        assertTrue(account.isLoggedIn());
        assertEquals("30001", account.getUid());
        assertEquals("token-30001", account.getToken());
        assertEquals("openid-30001", account.getOpenid());
        assertTrue(account.isNeedMainJump());
    }

    @Test
    public void aTicketThatNoLongerDecryptsIsDroppedAndTheLoginScreenOpens() {
        // Type 1 with text that is not a cipher text, so decryption cannot succeed.
        storeLogin("30002", "not-a-cipher-text", 1);

        AccountManager.reset();
        AccountManager account = AccountManager.getInstance();

        assertFalse(account.isLoggedIn());
        // The default "x" tells a missing key apart from the cleared "" value the test expects.
        assertEquals("", PermissionPrefs.get("login_file", "login_user_210", "x"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutUnbindsThePushAccountOfTheLoggedInUser() {
        String key = AccountManager.buildAesKey("30004");
        storeLogin("30004", DecryptUtils.aesEncrypt("token-30004", key, key), 1);
        AccountManager.reset();
        // Binds the push account first, so logout has a binding to remove.
        XGPushManager.bindAccount(RuntimeEnvironment.getApplication(), "30004");

        KapuApp.logout(RuntimeEnvironment.getApplication());

        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The push manager's static sAccount field is read by reflection and must be null after
        // logout.
        assertNull(ReflectionHelpers.getStaticField(XGPushManager.class, "sAccount"));
    }

    @Test
    public void storedTextIsEncryptedInTheDatabaseFileAndReadBackPlain() {
        // Type 0 stores the token text as it is, with no ticket cipher.
        storeLogin("30003", "plain-token-text", 0);

        TicketInfo found = KapuApp.getAppRuntime().getStorage().find(TicketInfo.class, "30003");
        assertEquals("plain-token-text", found.tokenEncrypt);

        // Opens the file directly with SQLiteDatabase, bypassing the storage layer, to see what is
        // actually on disk: neither the uid nor the token may appear in plain form.
        String path = RuntimeEnvironment.getApplication().getDatabasePath(StringUtils.normalize("30003") + ".db").getPath();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = raw.rawQuery("select uid, tokenEncrypt from TicketInfo", null)) {
            assertTrue(cursor.moveToFirst());
            assertNotEquals("30003", cursor.getString(0));
            assertFalse(cursor.getString(1).contains("plain-token-text"));
        } finally {
            raw.close();
        }
    }

    @Test
    public void userInfosAreFetchedFromTheBackendAndKeptInTheDatabase() throws Exception {
        String before = AccountManager.getInstance().getToken();
        WnsLoginManager.getInstance().loginByQq("qq-access-token", "qq-openid-shell", 7776000L, new Bundle());
        // String.valueOf turns a null token into "null", so the comparison works before the first
        // login without a NullPointerException.
        await(() -> AccountManager.getInstance().isReady()
                && !String.valueOf(AccountManager.getInstance().getToken()).equals(String.valueOf(before)));
        // Seeds the backend's user-info table with a JSON row for uid 40001, which the fetch below
        // should map.
        WnsBackend.getInstance().store().table(CmshowarUserinfoHandler.TABLE)
                .put("40001", "{\"nick\":\"Momo\",\"head\":\"http://img.example/40001.png\",\"gender\":2,\"dressids\":[5,6]}");

        final List<UserInfo> got = new ArrayList<>();
        // An array so the callback lambda can record the success flag.
        final boolean[] ok = new boolean[1];
        UserInfoManager.getInstance().fetchUserInfos("40001", (success, infos) -> {
            ok[0] = success;
            got.addAll(infos);
        });
        await(() -> !got.isEmpty());

        assertTrue(ok[0]);
        // The fields are mapped by name: nick becomes nickname, gender becomes sex, and dressids
        // becomes the string "[5,6]".
        assertEquals("Momo", got.get(0).nickname);
        assertEquals(2, got.get(0).sex);
        assertEquals("[5,6]", got.get(0).dressArrays);
        // Keeps polling until the fetched row is also present in local storage.
        await(() -> {
            UserInfo stored = KapuApp.getAppRuntime().getStorage().find(UserInfo.class, "40001");
            return stored != null && "Momo".equals(stored.nickname);
        });
    }

    /**
     * Polls for up to 10 s, failing with "timed out" once the deadline passes. Each round idles
     * the main looper and sleeps 5 ms so background work can finish. It is package-private so
     * other tests in this package can use it.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }
}
