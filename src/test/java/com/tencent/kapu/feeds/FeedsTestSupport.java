/*
 * Logs in through the app's login manager, then polls the main looper until the app and the
 * backend's stored account agree. It also collects request answers. Result implements both the
 * follow callback and the WNS listener, so one object can be handed to either kind of request; its
 * await polls through this class's await until the first value or error arrives. This await only
 * runs tasks already due, without moving the clock, and gives up after 10 s.
 */
package com.tencent.kapu.feeds;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.wns.WnsLoginManager;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.WnsBackend;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Login and waiting for the app's answers, shared by the feeds tests. */
public final class FeedsTestSupport {
    private FeedsTestSupport() {
    }

    /** Logs in through QQ as openId, as LoginActivity does, and returns the backend's account. */
    public static BackendStore.Account login(String openId) throws InterruptedException {
        // The earlier token is kept so the wait demands a new one. Otherwise logging in again as
        // the same user would pass at once on the old token.
        String before = AccountManager.getInstance().getToken();
        WnsLoginManager.getInstance().loginByQq("token-" + openId, openId, 7776000L, new Bundle());
        await(() -> {
            AccountManager manager = AccountManager.getInstance();
            BackendStore.Account saved = WnsBackend.getInstance().store().account(manager.getUid());
            // All of these must hold at once: the manager is ready, the backend has an account for
            // the manager's uid with this openId, and that account's token equals the manager's
            // and differs from the earlier one.
            return manager.isReady() && saved != null && saved.openId.equals(openId) && saved.token != null
                    && saved.token.equals(manager.getToken()) && !saved.token.equals(before);
        });
        return WnsBackend.getInstance().store().account(AccountManager.getInstance().getUid());
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Without a duration, only tasks already due run; delayed ones stay queued.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Keeps what a request's callback gets. */
    public static final class Result<T> implements FollowCallbacks.Callback<T>, WnsRequestListener<T> {
        /**
         * Both lists fill in arrival order, and a Result used for several calls keeps every
         * answer.
         */
        public final List<T> values = new ArrayList<>();
        public final List<Long> errors = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            values.add(result);
        }

        @Override
        public void onFailure(long code, String message) {
            errors.add(code);
        }

        @Override
        public void notifyResult(RequestFlags flags, int requestId, Object extra, T result) {
            values.add(result);
        }

        @Override
        public void notifyEvent(RequestFlags flags, int requestId, long retCode, String errMsg, Object extra) {
            errors.add(retCode);
        }

        @Override
        public int getStatus() {
            return 0;
        }

        public T await() throws InterruptedException {
            // Returns on the first value or the first error. Null means an error came first or the
            // value itself was null, so callers look at errors when that matters.
            FeedsTestSupport.await(() -> !values.isEmpty() || !errors.isEmpty());
            return values.isEmpty() ? null : values.get(0);
        }
    }
}
