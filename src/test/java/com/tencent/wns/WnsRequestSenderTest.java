/*
 * Logs in through WnsLoginManager.loginByQq before each test and waits until the new account is
 * saved. Each test then sends heartbeat requests through WnsRequestSender and watches three
 * outputs: the Recorder listener, activities started on the application, and WnsBackend's state.
 * The backend is steered through its setters and the shared account's token and safetyTip fields,
 * and resetBackend undoes the minimum version and the tip. The await helper polls for up to ten
 * seconds, idling the main looper between checks.
 */
package com.tencent.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.LogoutTipsActivity;
import com.tencent.kapu.event.ForceUpdateCheckEvent;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.WnsBackend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import online.proto.OnlineProto;
import wns.proto.SafetyTip;

/**
 * The app's requests, from WnsRequestSender through WnsAgent's client and the WNS service to the
 * backend stand-in and back; logout.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsRequestSenderTest {

    /**
     * The backend is a single shared instance; resetBackend restores the minimum version and the
     * tip, but not the heartbeat interval.
     */
    private final WnsBackend backend = WnsBackend.getInstance();
    private BackendStore.Account account;

    @Before
    public void logInWithQq() throws Exception {
        // What LoginActivity hands on from QQ's answer.
        String before = AccountManager.getInstance().getToken();
        // The token read before login lets awaitLogin tell this login apart from one left by an
        // earlier test.
        WnsLoginManager.getInstance().loginByQq("qq-access-token", "qq-openid-1", 7776000L, new Bundle());
        account = awaitLogin("qq-openid-1", before);
    }

    @After
    public void resetBackend() {
        backend.setMinVersionCode(0);
        account.safetyTip = null;
    }

    @Test
    public void requestIsAnsweredByTheBackend() throws Exception {
        backend.setHeartbeatIntervalMillis(120000);
        Recorder<OnlineProto.OnlineResponse> listener = new Recorder<>(0);
        WnsRequestSender.getInstance().sendRequest("cmshowar_online.hb",
                OnlineProto.OnlineRequest.getDefaultInstance(), OnlineProto.OnlineResponse.getDefaultInstance(), listener);
        await(() -> listener.results.size() == 1);
        // The interval set on the backend comes back in the response, and the backend marks the
        // account online once the heartbeat has reached it.
        assertEquals(120000, listener.results.get(0).getInterval());
        assertTrue(account.online);
    }

    @Test
    public void staleTokenOpensTheLogoutTipsInsteadOfTheListener() throws Exception {
        // Replacing the stored token makes the backend's token differ from the one the app sends.
        account.token = "issued-to-another-device";
        Recorder<OnlineProto.OnlineResponse> listener = heartbeat(0);
        Intent tips = awaitStartedActivity();
        assertEquals(LogoutTipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals(105002L, tips.getLongExtra("err_code", 0));
        // An extra idle gives any late listener call a chance to run before the test checks that
        // none came.
        ShadowLooper.idleMainLooper();
        assertTrue(listener.results.isEmpty() && listener.errors.isEmpty());
    }

    @Test
    public void tooOldVersionAsksForAnUpdateCheck() throws Exception {
        backend.setMinVersionCode(91);
        UpdateCheckSubscriber subscriber = new UpdateCheckSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            Recorder<OnlineProto.OnlineResponse> listener = heartbeat(0);
            // The update check arrives as a ForceUpdateCheckEvent on the default EventBus, while
            // the request itself must report no error.
            await(() -> !subscriber.events.isEmpty());
            assertTrue(listener.errors.isEmpty());
        } finally {
            // Unregistered in finally, because the default EventBus is shared by every test.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void safetyAttackShowsTheTipAndFailsTheRequest() throws Exception {
        // The tip stays on the shared account only for this test; resetBackend clears it
        // afterwards.
        account.safetyTip = SafetyTip.newBuilder().setBeatType(1).setTitle("Slow down")
                .setContent("Too many requests").setBtnText("OK").setUrl("https://help").build();
        Recorder<OnlineProto.OnlineResponse> listener = heartbeat(0);
        await(() -> listener.errors.size() == 1);
        assertEquals(Long.valueOf(116009), listener.errors.get(0));
        Intent tips = awaitStartedActivity();
        assertEquals("Slow down", tips.getStringExtra("attack_tip_title"));
        assertEquals(116009, tips.getIntExtra("err_code", 0));
    }

    @Test
    public void cachedAnswerComesFirstOnTheNextSend() throws Exception {
        Recorder<OnlineProto.OnlineResponse> first = new Recorder<>(7);
        // This overload is called with false, true for the cached send; the listener's status 7
        // ends up as the _7 suffix of the cache file checked below.
        WnsRequestSender.getInstance().sendRequest(false, true, "cmshowar_online.hb",
                OnlineProto.OnlineRequest.getDefaultInstance(), OnlineProto.OnlineResponse.getDefaultInstance(), first);
        await(() -> first.results.size() == 1);
        // Recorder stores flags.success in cached; for this first send no cache file exists yet,
        // so the value is false.
        assertFalse(first.cached.get(0));
        // The path joins filesDir, uid and name with no separator, so a uid of 123 gives
        // ".../files123cmshowar_online.hb_7", beside the files directory rather than inside it.
        File cache = new File(KapuApp.getContext().getFilesDir() + AccountManager.getInstance().getUid()
                + "cmshowar_online.hb_7");
        // The file may appear only after the answer, so the test waits for it before the second
        // send.
        await(cache::exists);

        Recorder<OnlineProto.OnlineResponse> second = new Recorder<>(7);
        WnsRequestSender.getInstance().sendRequest(false, true, "cmshowar_online.hb",
                OnlineProto.OnlineRequest.getDefaultInstance(), OnlineProto.OnlineResponse.getDefaultInstance(), second);
        // One send yields two answers: first the cached one from the file, with the flag true,
        // then the live one, with the flag false.
        await(() -> second.results.size() == 2);
        assertTrue(second.cached.get(0));
        assertFalse(second.cached.get(1));
    }

    @Test
    public void logoutEndsTheSessionEverywhere() throws Exception {
        Recorder<Object> listener = new Recorder<>(0);
        // The listener's single result marks the backend logout as done, after which the stored
        // account has no token.
        AccountManager.getInstance().logout(listener);
        await(() -> listener.results.size() == 1);
        assertNull(account.token);

        // KapuApp.logout is the app-side step; after it, the manager no longer counts as logged
        // in.
        KapuApp.logout(RuntimeEnvironment.getApplication());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    private Recorder<OnlineProto.OnlineResponse> heartbeat(int status) {
        Recorder<OnlineProto.OnlineResponse> listener = new Recorder<>(status);
        WnsRequestSender.getInstance().sendRequest("cmshowar_online.hb",
                OnlineProto.OnlineRequest.getDefaultInstance(), OnlineProto.OnlineResponse.getDefaultInstance(), listener);
        return listener;
    }

    /** The account of openId, once the app has saved this login (not the one before) and is ready. */
    private BackendStore.Account awaitLogin(String openId, String tokenBefore) throws InterruptedException {
        await(() -> {
            AccountManager manager = AccountManager.getInstance();
            BackendStore.Account saved = backend.store().account(manager.getUid());
            return manager.isReady() && saved != null && saved.openId.equals(openId) && saved.token != null
                    && saved.token.equals(manager.getToken()) && !saved.token.equals(tokenBefore);
        });
        return backend.store().account(AccountManager.getInstance().getUid());
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call waits for a new start on
     * the application.
     */
    private static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // A one-slot array carries the value out of the lambda, which can only capture effectively
        // final locals.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    public static class UpdateCheckSubscriber {
        final List<ForceUpdateCheckEvent> events = new ArrayList<>();

        @Subscribe
        public void on(ForceUpdateCheckEvent event) {
            events.add(event);
        }
    }

    private static final class Recorder<T> implements WnsRequestListener<T> {
        final List<T> results = new ArrayList<>();
        final List<Boolean> cached = new ArrayList<>();
        final List<Long> errors = new ArrayList<>();
        /**
         * The status is returned from getStatus; the cache test shows it becoming part of the
         * cache file name.
         */
        private final int status;

        Recorder(int status) {
            this.status = status;
        }

        @Override
        public void notifyEvent(RequestFlags flags, int requestId, long retCode, String errMsg, Object extra) {
            // Every error code is recorded, whatever flags come with it.
            errors.add(retCode);
        }

        @Override
        public void notifyResult(RequestFlags flags, int requestId, Object extra, T result) {
            // A null result fails the test from inside the callback.
            assertNotNull(result);
            cached.add(flags.success);
            results.add(result);
        }

        @Override
        public int getStatus() {
            return status;
        }
    }
}
