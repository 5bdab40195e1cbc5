/*
 * Keeps one HMSCore per uid in a map. initHmsCore builds an HMSConfig and initializes a core, and
 * on success caches it, hands it to ChatMessageManager and ChatRoomManager, then reports it to the
 * caller. Lookups go by uid, and the no-argument getHmsCore uses the WNS login user id. logout
 * destroys and forgets a uid's core and resets the chat room and message caches.
 */
package com.tencent.hms;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.kapu.chat.ChatMessageManager;
import com.tencent.wns.WnsLoginManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Map;

public class HmsManager {
    private static class HmsManagerInstance {
        private static HmsManager instance = new HmsManager();
    }

    public static HmsManager getInstance() {
        return HmsManagerInstance.instance;
    }

    public static final String TAG = "HmsManager";

    private Map<String, HMSCore> mCoreList = new HashMap<>();

    private Object mLock = new Object();

    /**
     * An empty uid returns without calling the callback. A cached uid is answered synchronously
     * with the existing core.
     */
    public void initHmsCore(Context context, final String uid, final HMSDisposableCallback<HMSResult<HMSCore>> callback) {
        if (TextUtils.isEmpty(uid)) {
            Logger.error(TAG, 1, "initHmsCore error uid is null");
            return;
        }
        if (mCoreList.containsKey(uid)) {
            callback.callback(new HMSResult.Success<>(mCoreList.get(uid)));
            Logger.info(TAG, 1, "initHmsCore uid is match cache");
            return;
        }
        synchronized (mLock) {
            HMSConfig config = new HMSConfig(context, uid);
            HMSDisposableCallback<HMSResult<HMSCore>> hmsDisposableCallback = new HMSDisposableCallback<>(
                new Function1<HMSResult<HMSCore>, Unit>() {
                    @Override
                    public Unit invoke(HMSResult<HMSCore> coreHMSResult) {
                        if (coreHMSResult instanceof HMSResult.Success) {
                            HMSCore core = ((HMSResult.Success<HMSCore>) coreHMSResult).getData();
                            // Cached before ChatRoomManager.initHmsCore runs, so its getHmsCore
                            // lookup for the blacklist can find this core when the uid matches the
                            // WNS id.
                            mCoreList.put(uid, core);
                            ChatMessageManager.getInstance().setCore(core);
                            ChatRoomManager.getInstance().initHmsCore();
                            callback.callback(new HMSResult.Success(((HMSResult.Success) coreHMSResult).getData()));
                        } else {
                            // Any non-success result becomes a generic code -1 exception, so the
                            // caller never sees the core's own failure detail.
                            HMSException exception =
                                new HMSException(-1, "init failed", new Throwable("init failed"), false, null);
                            callback.callback(new HMSResult.Fail(exception));
                        }
                        return null;
                    }
                });
            HMSCore.initialize(config.getInitArgs(), hmsDisposableCallback);
        }
    }

    public HMSCore getHmsCore(String uid) {
        return mCoreList.get(uid);
    }

    public boolean hasInit(String uid) {
        return mCoreList.containsKey(uid);
    }

    /**
     * An empty WNS id is only logged. The lookup still runs and returns whatever the map holds for
     * that key.
     */
    public HMSCore getHmsCore() {
        String uid = getUserWnsId();
        if (TextUtils.isEmpty(uid)) {
            Logger.error(TAG, 1, "getHMSCore err null wns uid");
        }
        return getHmsCore(uid);
    }

    public String getUserWnsId() {
        return WnsLoginManager.getInstance().getUserId();
    }

    /**
     * The map entry and the manager resets happen at once, without waiting for destroy to report.
     * They also run when no core exists for the uid.
     */
    public void logout(String uid) throws Throwable {
        HMSCore core = mCoreList.get(uid);
        if (core != null) {
            core.destroy(new HMSDisposableCallback<>(new Function1<HMSResult<Unit>, Unit>() {
                @Override
                public Unit invoke(HMSResult<Unit> coreHMSResult) {
                    Logger.info(TAG, 1, "logout unitHMSResult:" + coreHMSResult);
                    return null;
                }
            }));
        }
        mCoreList.remove(uid);
        ChatRoomManager.getInstance().onDestroy();
        ChatMessageManager.getInstance().clearCache();
    }
}
