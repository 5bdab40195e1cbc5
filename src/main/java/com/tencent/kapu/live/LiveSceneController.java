/*
 * Runs the live-room scene: it attaches the unity player, opens the gift scene once both gift
 * resource paths are known, relays panel, payment and info events, and plays gift animations.
 * Events from the scene arrive through eventListener once registerEvents has run. Sent gifts go to
 * danmakuListener, with combo gifts merged per order for 500 ms on the main-looper handler first.
 * Incoming gift messages are played at once or queued: 2D gifts share two LiveGiftAnimation slots
 * tracked in playingAnimations, and 3D gifts run one at a time through animQueue. Most view and
 * animation work is posted to the main handler, while network callbacks write payInformation and
 * chatUrl.
 */
package com.tencent.kapu.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.BaseObserver;
import com.tencent.hms.ChatRoomManager;
import com.tencent.kapu.R;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.live.anim.LiveGiftAnimation;
import com.tencent.kapu.live.danmaku.message.GiftDanmakuMessage;
import com.tencent.kapu.live.info.GiftOrder;
import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.live.info.RetryPolicy;
import com.tencent.kapu.live.pay.KapuPayHelper;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ResultCallback;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.rscdata.RscDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间场景控制器
 */
public class LiveSceneController implements Handler.Callback {

    /**
     * Log tag for every Logger call here; it is public and non-final, so other code can read or
     * reassign it.
     */
    public static String TAG = "liveR_scene";

    private Context context;

    private LiveFragment fragment;

    private CmShowUnityPlayer unityPlayer;

    private FrameLayout unityContainer;

    private LiveRoomController danmakuListener;

    private ViewGroup container;

    /**
     * Y limit passed to unityPlayer.setDisableAreaY while the panel is showing; set by
     * setPanelSize, and 0 is used while the panel is hidden.
     */
    private int disableAreaY = 0;

    /**
     * Panel height set by setPanelSize; it is sent only in the LiveSceneOpen params, so it must be
     * set before the gift scene opens to take effect.
     */
    private int panelHeight = 0;
    /**
     * Last panel state set by setGiftPanelVisible; playGift2DAnim reads it to pick the content
     * view and how animations attach. It is volatile so posted runnables see the latest write.
     */
    private volatile boolean isPanelShowing = false;

    /**
     * Wallet data from setWalletInfo; its retryCount is sent as the currency balance and its
     * timeoutMs as isFirstCharge. While it is null, defaults are used or the data is fetched
     * again.
     */
    private RetryPolicy walletInfo;
    /**
     * Promote info string from KapuPayHelper.queryPromoteInfo, fetched in the constructor and
     * again on request while empty; it is sent as "" while null.
     */
    private String payInformation;
    /**
     * 2D gift messages waiting for a free animation slot; they are sorted after each batch and
     * taken from index 0 by onAnimComplete.
     */
    private List<GiftDanmakuMessage> pendingGifts = new CopyOnWriteArrayList<>();

    /**
     * First 2D slot, created lazily with attach mode 2; when both slots are busy, this is the one
     * whose order gets preempted.
     */
    private LiveGiftAnimation giftAnimation;
    /**
     * Second 2D slot, created lazily with attach mode 1, used only while giftAnimation is busy.
     */
    private LiveGiftAnimation danmakuAnimation;
    /**
     * Maps the orderId of each playing 2D gift to the slot showing it, so later combo hits of the
     * same order go to the same slot.
     */
    private HashMap<String, LiveGiftAnimation> playingAnimations = new HashMap<>();
    /**
     * 3D gift messages waiting their turn; one is taken each time onAnimComplete runs with type 2.
     */
    private List<GiftDanmakuMessage> pendingEffects = new CopyOnWriteArrayList<>();
    /**
     * 3D orders whose play event was dispatched; the head is polled on LivePlayGiftAnimCompleted,
     * and an empty queue lets showGiftMessages start the next 3D gift.
     */
    private Queue<GiftOrder> animQueue = new ConcurrentLinkedQueue<>();
    /**
     * Per orderId, the last gift count divided by 10 for which a danmaku was shown;
     * handleGiftDanmakuPlay uses it to thin out combo danmaku.
     */
    private HashMap<String, Integer> lastGiftNum = new HashMap<>();

    /**
     * Guards batchedGifts between handleSendGift and the flush in handleMessage.
     */
    private final Object lock = new Object();
    /**
     * Combo orders waiting to be sent, keyed by orderId, holding the version with the largest num
     * seen in the current 500 ms window.
     */
    private Map<String, GiftOrder> batchedGifts = new HashMap<>();

    /**
     * Main-looper handler with this class as callback; message what=1 triggers the batched gift
     * flush in handleMessage.
     */
    private SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    /**
     * 用于标记是否处于进入界面后的初始化阶段，此阶段收到onResume回调时不重新显隐玩具
     */
    private boolean isInitializing = true;

    /**
     * Starts background work at once: the default avatar check, the promote info query, and a
     * delayed first panel setup. unityContainer must exist in container's layout.
     */
    public LiveSceneController(LiveFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
        this.context = fragment.getContext();
        unityContainer = container.findViewById(R.id.live_unity_container);

        //上传默认头像
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadDefaultAvatar();
            }
        });
        // Prefetches pay information so buildLiveSceneParams can include it; on failure
        // payInformation stays null and the request path fetches it again later.
        KapuPayHelper.queryPromoteInfo(fragment.getActivity(), "mp", new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                payInformation = s;
            }

            @Override
            public void onFail(long l, String msg, Throwable tr) {
                Logger.error(TAG, 1, "errCode", l, ",msg:", msg);
            }
        });

        // 延迟挂载Unity并隐藏礼物面板
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With unityPlayer still null this call ends in attachUnity; reattach=true shows
                // the player if it is already attached. isInitializing is cleared only after this,
                // so onResume calls before then do nothing.
                setGiftPanelVisible(false, false, true);
                isInitializing = false;
            }
        }, 500);
    }

    /**
     * 初始化三渲一
     */
    public void attachUnity() {
        // Only a CmShowActivity can create the player; for any other activity nothing is attached,
        // no events are registered and no resources load.
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof CmShowActivity) {
            unityContainer.setVisibility(View.VISIBLE);
            unityPlayer = ((CmShowActivity) activity).createUnityPlayer(unityContainer);
            // A hidden fragment keeps the player attached but not shown; showUnityPlayer runs
            // later from setGiftPanelVisible with reattach.
            if (!fragment.isHidden()) {
                showUnityPlayer();
            }
            // Observers are registered before the resources load, so events sent back after
            // LiveSceneOpen are already received.
            registerEvents();
            loadGiftResources();
        }
    }

    /**
     * 显示或隐藏面板
     *
     * @param isPanel 是否通知Unity显隐礼物面板
     * @param show true，显示面板；false，隐藏面板
     * @param reattach 是否重新attach玩具
     */
    public void setGiftPanelVisible(final boolean isPanel, final boolean show, final boolean reattach) {
        Logger.info(TAG, 2, "showOrHideGiftPanel isPanel:", isPanel, ", show:", show);
        // All work is posted to the main handler, so callers on any thread can use this; the
        // effects happen after the current main-thread task.
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A missing player triggers a lazy attachUnity here, which is why the delayed
                // constructor call can do the first attach.
                if (unityPlayer == null) {
                    attachUnity();
                } else if (reattach) {
                    showUnityPlayer();
                }
                if (unityPlayer != null) {
                    // Only isPanel=true notifies the scene; the LiveShowOrHide handler passes
                    // false because that request came from the scene itself.
                    if (isPanel) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("isShow", show);
                            FollowStateManager.getInstance().dispatchEvent("LveGiftPanel", json);
                        } catch (Exception e) {
                            Logger.error(TAG, 1, "Exception e:", e);
                        }
                    }
                }
                // This is recorded even when no player is attached, so playGift2DAnim still sees
                // the requested state.
                isPanelShowing = show;
                // 显示面板时不响应玩具点击
                if (unityPlayer != null) {
                    // Touch is disabled exactly when show is false, and the disabled area uses
                    // disableAreaY only while shown, for example 0 when hidden.
                    unityPlayer.setDisableTouch(!show);
                    unityPlayer.setDisableAreaY(show ? disableAreaY : 0);
                }
            }
        });
    }

    /**
     * The observer is added before its event names; FollowStateManager delivers only the names
     * listed here to onEvent.
     */
    private void registerEvents() {
        FollowStateManager.getInstance().addObserver(eventListener);
        eventListener.addEventName("LiveShowOrHide");
        eventListener.addEventName("LiveSendGift");
        eventListener.addEventName("LivePreloadGiftAnimRes");
        eventListener.addEventName("LivePayRecharge");
        eventListener.addEventName("LivePlayGiftAnimCompleted");
        eventListener.addEventName("LiveInfoRequest");
    }

    /**
     * Makes the player visible again only after the fragment player's scene load reports back, so
     * it stays INVISIBLE while the scene changes.
     */
    protected void showUnityPlayer() {
        if (unityPlayer == null) {
            return;
        }
        unityPlayer.setPageId(fragment.getPageKey());
        unityPlayer.notifyPageState("PageViewAppear", fragment.getPageKey());
        unityPlayer.resume();
        unityPlayer.setVisibility(View.INVISIBLE);
        // The scene is set on the fragment's player, but the visibility callback changes this
        // controller's unityPlayer; if the fragment has no player, this one stays INVISIBLE.
        final CmShowUnityPlayer mUnityPlayer = fragment.getUnityPlayer();
        if (mUnityPlayer != null) {
            mUnityPlayer.setScene(6, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean ret) {
                    Logger.info(TAG, 2, "switchSence, onSetScene result:", ret);
                    // onSceneLoaded may arrive off the main thread, so the view change is posted;
                    // it runs whatever ret is.
                    TaskExecutor.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            unityPlayer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears the touch limits set by setGiftPanelVisible, switches the scene to 0 with an empty
     * callback, and sends the destroy message; it does nothing if no player was attached.
     */
    public void resetUnityPlayer() {
        if (unityPlayer != null) {
            unityPlayer.setDisableTouch(false);
            unityPlayer.setDisableAreaY(0);
            unityPlayer.setScene(0, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean success) {

                }
            });
            unityPlayer.sendMessageToUnityWithParam("GroupPhoto.onDestroy", "", null);
        }
    }

    /**
     * check礼物资源
     */
    public void loadGiftResources() {
        try {
            String path = ResourceCacheManager.getInstance().getGiftJsonPath();
            String threeDPath = ResourceCacheManager.getInstance().getGift3DJsonPath();
            Logger.info(TAG, 2, "sendLiveGiftList path:", path, ",threeDPath:", threeDPath);
            // An empty path means the 2D gift resource is not cached yet; the path is read again
            // inside the callback once requestResource reports true.
            if (TextUtils.isEmpty(path)) {
                ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.gift2DKey, new ValueConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean t) {
                        Logger.debug(TAG, 1, "updateResources end, result=" + t);
                        if (t) {
                            try {
                                // threeDPath is the value read before the download, so
                                // openLiveScene still fetches the 3D resource if it was empty
                                // then.
                                openLiveScene(ResourceCacheManager.getInstance().getGiftJsonPath(), threeDPath);
                            } catch (Exception e) {
                                Logger.error(TAG, 1, e);
                            }
                        }
                    }
                });
            } else {
                openLiveScene(path, threeDPath);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * 开启直播间场景
     */
    private void openLiveScene(final String path, final String threeDPath) {
        if (TextUtils.isEmpty(threeDPath)) {
            ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.gift3DKey, new ValueConsumer<Boolean>() {
                @Override
                public void accept(Boolean t) {
                    Logger.debug(TAG, 1, "updateResources end, result=" + t);
                    if (t) {
                        try {
                            FollowStateManager.getInstance().dispatchEvent("LiveSceneOpen", buildLiveSceneParams(path, ResourceCacheManager.getInstance().getGift3DJsonPath()));
                        } catch (Exception e) {
                            Logger.error(TAG, 1, e);
                        }
                    }
                }
            });
        } else {
            FollowStateManager.getInstance().dispatchEvent("LiveSceneOpen", buildLiveSceneParams(path, threeDPath));
        }
    }

    /**
     * Builds the LiveSceneOpen payload from account data, panelHeight, wallet and pay info. A JSON
     * failure is logged and the partly filled object is still returned.
     */
    private JSONObject buildLiveSceneParams(String path, String threeDPath) {
        JSONObject json = new JSONObject();
        try {
            json.put("all_weliveGift", path);
            json.put("all_weliveGift3D", threeDPath);
            json.put("uid", AccountManager.getInstance().getUid());
            json.put("plat", "2");
            json.put("apptoken", AccountManager.getInstance().getAppToken());
            json.put("panelHeight", panelHeight);
            JSONObject obj = new JSONObject();
            // With no wallet yet the scene gets balance 0 and isFirstCharge false.
            obj.put("balance", walletInfo == null ? 0 : walletInfo.retryCount);
            obj.put("isFirstCharge", walletInfo == null ? false : walletInfo.timeoutMs);
            obj.put("firstChargeRecommend", 60);
            json.put("currency", obj);
            json.put("payInformation", payInformation == null ? "" : payInformation);
        } catch (Exception e) {
            Logger.error(TAG, 1, "buildInitLiveScene:", e);
        }
        return json;
    }

    public void setWalletInfo(RetryPolicy info) {
        this.walletInfo = info;
    }

    /**
     * Re-shows the player when the page resumes, but skips calls during the first 500 ms because
     * the constructor's delayed call does that.
     */
    public void onResume() {
        if (!isInitializing) {
            setGiftPanelVisible(false,false,true);
        }
    }

    /**
     * Puts the player back to its default scene; observers and the handler are cleaned up
     * separately in onDetach.
     */
    public void onDestroy() {
        resetUnityPlayer();
    }

    /**
     * Stops event delivery and drops any queued handler message, including a pending batch flush;
     * orders left in batchedGifts are not sent. eventListener is set to null, so registerEvents
     * must not run after this.
     */
    public void onDetach() {
        if (eventListener != null) {
            FollowStateManager.getInstance().removeObserver(eventListener);
            eventListener = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Clears the danmaku thinning state and the 3D queue; pending 2D and 3D messages and
        // playingAnimations are left as they are.
        lastGiftNum.clear();
        animQueue.clear();
    }

    /**
     * Dispatches scene events by name; any exception from a handler is caught and logged so one
     * bad event does not break the observer.
     */
    protected BaseObserver eventListener = new BaseObserver() {

        @Override
        public void onEvent(String eventName, JSONObject data) {
            Logger.info(TAG, 2, "doNotifyEvent event:", eventName);
            try {
                switch (eventName) {
                    case "LiveSendGift":
                        // 发送礼物
                        handleSendGift(data);
                        break;
                    case "LiveShowOrHide":
                        // 显隐礼物面板
                        boolean show = data.optInt("isShow") == 1;
                        setGiftPanelVisible(false, show, false);
                        break;
                    case "LivePayRecharge":
                        // 点击充值
                        handlePayGoods(data);
                        break;
                    case "LivePlayGiftAnimCompleted":
                        // Removes the finished 3D order at the head of the queue before starting
                        // the next pending 3D gift.
                        animQueue.poll();
                        onAnimComplete(null, false, 2);
                        break;
                    case "LiveInfoRequest":
                        HandleInfomationRequest(data);
                        break;
                    case "LivePreloadGiftAnimRes":
                        break;
                }
            } catch (Exception e) {
                Logger.error(TAG, 1, e);
            }
        }
    };

    /**
     * Answers info requests by mask bits: 0x10 asks for pay information and 0x01 for currency
     * info. Each bit gives its own LiveInfoResponse, for example mask 0x11 sends two events, and
     * mask 0 sends none.
     */
    private void HandleInfomationRequest(JSONObject data) {
        int mask = data.optInt("mask");

        // With payInformation empty it is fetched first and stored, so the next request is
        // answered without a query; a failed fetch sends nothing.
        if ((mask & 0x10) > 0) {
            if(TextUtils.isEmpty(payInformation)) {
                KapuPayHelper.queryPromoteInfo(fragment.getActivity(), "mp", new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        payInformation = s;
                        sendPayInformation(payInformation);
                    }

                    @Override
                    public void onFail(long l, String msg, Throwable tr) {
                        Logger.error(TAG, 1, "errCode", l, ",msg:", msg);
                    }
                });
            } else{
                sendPayInformation(payInformation);
            }
        }

        if ((mask & 0x01) > 0) {
            // With no wallet yet, the data comes from danmakuListener.checkFollows and is sent
            // without being stored in walletInfo; a failure sends nothing.
            if(walletInfo == null){
                danmakuListener.checkFollows(null, false, new ResultCallback<RetryPolicy>() {
                    @Override
                    public void onSuccess(RetryPolicy consumerChance) {
                        sendCurrencyInfo(consumerChance);
                    }

                    @Override
                    public void onFail(long l, String msg, Throwable tr) {
                    }
                });
            }
            else{
                sendCurrencyInfo(walletInfo);
            }
        }
    }

    /**
     * Sends the pay information string as a LiveInfoResponse; a null info makes put remove the
     * key, so the event then has no payInformation.
     */
    private void sendPayInformation(String info){
        JSONObject json = new JSONObject();
        try {
            json.put("payInformation",info);
            FollowStateManager.getInstance().dispatchEvent("LiveInfoResponse", json);
        } catch (Exception e) {
            Logger.error(TAG, 1, e);
        }
    }

    private void sendCurrencyInfo(RetryPolicy consumerChance) {
        // A null result sends nothing. The payload itself is built from the given result.
        if (consumerChance == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();

            JSONObject obj = new JSONObject();
            obj.put("balance", consumerChance.retryCount);
            obj.put("isFirstCharge", consumerChance.timeoutMs);
            obj.put("firstChargeRecommend", 60);
            json.put("currency", obj);
            FollowStateManager.getInstance().dispatchEvent("LiveInfoResponse", json);
        } catch (Exception e) {
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * Makes sure uploadDefaultAvatar starts the avatar check at most once per controller.
     */
    private volatile boolean avatarUploadStarted = false;

    /**
     * Chat avatar URL written by the avatar callbacks and copied into each sent gift's head; it is
     * null until one of them succeeds.
     */
    private String chatUrl;

    /**
     * 处理发送礼物事件
     */
    public void handleSendGift(JSONObject data) {
        if (danmakuListener == null) return;
        GiftOrder giftPay = new GiftOrder();
        giftPay.orderId = data.optString("orderId");
        giftPay.actionType = data.optInt("actionType");
        giftPay.giftId = data.optInt("giftId");
        giftPay.num = data.optInt("giftNum");
        // The event's currencyType is stored in combo, and sendGiftResponse writes it back under
        // the same key.
        giftPay.combo = data.optInt("currencyType");
        giftPay.price = data.optInt("price");
        giftPay.giftName = data.optString("giftName");
        giftPay.batter = data.optInt("batter");
        // The sender is always the current user: nickname and uid come from the self info, and the
        // uid goes into remark, which showGiftMessages compares with the account uid.
        giftPay.nickName = UserInfoManager.getInstance().getSelfInfo().nickname;
        giftPay.remark = UserInfoManager.getInstance().getSelfInfo().uid;
        giftPay.head = chatUrl;
        if(Logger.isDebugEnabled()){
            Logger.info(TAG, 2, "sendLiveGift giftPay:", giftPay.toString());
        }

        List<GiftDanmakuMessage> giftDanmakuMessages = new ArrayList<>();
        GiftDanmakuMessage giftDanmakuMessage = (GiftDanmakuMessage) danmakuListener.createDanmaku("送出了" +giftPay.num+"个 " + giftPay.giftName, 4);
        giftDanmakuMessage.giftInfo = giftPay;
        giftDanmakuMessages.add(giftDanmakuMessage);

        // A one-item list goes through the same merge and routing as received gifts; remark is the
        // own uid, so it plays at once and is not queued.
        showGiftMessages(giftDanmakuMessages);

        if (giftPay.actionType == 1) {
            // Within one 500 ms window only the largest num per order is kept, for example hits
            // with num 3, 5, 4 for order A keep 5, and one request with num 5 is sent.
            synchronized (lock) {
                if (!batchedGifts.containsKey(giftPay.orderId)) {
                    batchedGifts.put(giftPay.orderId, giftPay);
                } else {
                    GiftOrder oldGiftPay = batchedGifts.get(giftPay.orderId);
                    if (oldGiftPay != null) {
                        if (oldGiftPay.num < giftPay.num) {
                            batchedGifts.put(giftPay.orderId, giftPay);
                        }
                    }
                }

                // Only one flush is scheduled per window; hits after the flush schedule a new one.
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        } else {
            sendGiftRequest(giftPay);
        }
    }

    /**
     * Sends one order through danmakuListener and reports the result to the scene as
     * LiveSendGiftResponse; danmakuListener must already be set.
     */
    public void sendGiftRequest(GiftOrder giftPay) {
        if(Logger.isDebugEnabled()){
            Logger.info(TAG, 2, "sendLiveGiftRequest orderId:", giftPay.orderId, ", num:", giftPay.num);
        }

        danmakuListener.sendGift(giftPay, new ResultCallback<GiftOrder>() {
            @Override
            public void onSuccess(GiftOrder giftOrder) {
                Logger.info(TAG, 1, "sendLiveGiftRequest success orderId:", giftPay.orderId, giftOrder.balance);
                // The server's order gets the display fields from the request, since they are not
                // taken from the reply here.
                giftOrder.nickName = giftPay.nickName;
                giftOrder.remark = giftPay.remark;
                giftOrder.giftName = giftPay.giftName;
                giftOrder.head = giftPay.head;
                sendGiftResponse(0, giftOrder, true);
            }

            @Override
            public void onFail(long errCode, String msg, Throwable tr) {
                ToastHelper.makeText(context, 1, "扣款失败，请重试～", 1).showToast();
                Logger.error(TAG, 1, "sendLiveGiftRequest onFail:", errCode, ",msg:", msg);
                // On failure the original request is echoed with the error code cast to int, so
                // its balance field is whatever the request held.
                sendGiftResponse((int) errCode, giftPay, true);
            }
        });
    }

    /**
     * 发送送礼物响应
     * @param ret 返回码
     * @param giftPay 扣款订单
     * @param isSelf 是否自己
     */
    private void sendGiftResponse(int ret, GiftOrder giftPay, boolean isSelf) {
        try {
            JSONObject json = new JSONObject();
            json.put("ret", ret);
            json.put("isSelf", isSelf ? 1 : 0);
            JSONObject obj = new JSONObject();
            obj.put("orderId", giftPay.orderId);
            obj.put("actionType", giftPay.actionType);
            obj.put("giftId", giftPay.giftId);
            obj.put("giftNum", giftPay.num);
            obj.put("currencyType", giftPay.combo);
            obj.put("price", giftPay.price);
            obj.put("batter", giftPay.batter);
            obj.put("balance", giftPay.balance);
            json.put("giftPay", obj);
            FollowStateManager.getInstance().dispatchEvent("LiveSendGiftResponse",  json);
        } catch (Exception e) {
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * 充值
     */
    public void handlePayGoods(JSONObject data) {
        KapuPayHelper.payGoods(fragment.getActivity(), data.toString(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Logger.info(TAG, 1, "payGoods success data:", s);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("errCode",0);
                    obj.put("goodsId",s);
                    FollowStateManager.getInstance().dispatchEvent("PayGoodsResponse",obj);
                } catch (JSONException e) {
                    Logger.error(TAG, 1, e);
                }
            }

            @Override
            public void onFail(long l, String msg, Throwable tr) {
                Logger.error(TAG, 1, "payGoods error code:", l, ",msg:", msg);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("errCode",l);
                    obj.put("errMsg", msg);
                    FollowStateManager.getInstance().dispatchEvent("PayGoodsResponse",obj);
                } catch (JSONException e) {
                    Logger.error(TAG, 1, e);
                }
            }
        });
    }

    /**
     * 结束所有动画(停止动画)
     */
    public void clearGiftAnimations() {
        Iterator<Map.Entry<String, LiveGiftAnimation>> iterator = playingAnimations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LiveGiftAnimation> entry = iterator.next();
            String orderId = entry.getKey();
            entry.getValue().finish();
            iterator.remove();
        }
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playingAnimations.size() == 0) {
                    if (pendingGifts.size() > 0) {
                        // giftPay is null, so onAnimComplete removes nothing and only takes the
                        // next pending 2D gift; isCancel has no effect here.
                        onAnimComplete(null, true, 1);
                    }
                }
            }
        }, 1000);
    }

    //*****************************************************************************
    //           接受并播放礼物动画
    //*****************************************************************************

    /**
     * 显示连续礼物弹窗
     * @param messageItemList 礼物弹幕列表
     */
    public void showGiftMessages(List<GiftDanmakuMessage> messageItemList) {
        Logger.info(TAG, 2, "receiveGiftDanmaku giftPayList:", messageItemList.size());
        try {
            //合并数据(合并同一订单的连击礼物)
            List<GiftDanmakuMessage> mergeItemList = new ArrayList<>();
            for (int i = 0; i < messageItemList.size(); i++) {
                GiftDanmakuMessage item = messageItemList.get(i);
                GiftOrder giftInfo = item.giftInfo;
                // Only actionType 1 is merged; for example, three hits of order A in one list keep
                // the first message and pass the others' num to its recordValue.
                if (giftInfo.actionType != 1) {
                    mergeItemList.add(item);
                    continue;
                }
                boolean isFind = false;
                for (int j = 0; j < mergeItemList.size(); j++) {
                    GiftDanmakuMessage mergeItem = mergeItemList.get(j);
                    if (mergeItem.giftInfo.orderId.equals(giftInfo.orderId)) {
                        isFind = true;
                        mergeItem.giftInfo.recordValue(giftInfo.num);
                        break;
                    }
                }
                if (!isFind) {
                    mergeItemList.add(item);
                }
            }
            //播放动画
            for (int i = 0; i < mergeItemList.size(); i++) {
                GiftDanmakuMessage item = mergeItemList.get(i);
                GiftOrder giftInfo = item.giftInfo;
                //若是自己, 直接进行播放动画
                if (AccountManager.getInstance().getUid().equals(giftInfo.remark)) {
                    handleGiftDanmakuPlay(item);
                    //若该订单的动画正在播放, 也直接进行播放动画
                } else if (playingAnimations.containsKey(giftInfo.orderId)) {
                    handleGiftDanmakuPlay(item);
                    //其他2D礼物存入待播放队列
                } else if (giftInfo.actionType == 1) {
                    pendingGifts.add(item);
                    //其他3D礼物存入待播放队列
                } else if (giftInfo.actionType == 2) {
                    pendingEffects.add(item);
                }
            }
            // pendingGifts is sorted by GiftDanmakuMessage's own ordering, so the order of arrival
            // is not kept.
            Collections.sort(pendingGifts);
            // A free slot is assumed while fewer than two orders are playing; a started gift can
            // still preempt giftAnimation inside playGift2DAnim.
            if (playingAnimations.size() < 2) {
                onAnimComplete(null, false, 1);
            }
            // An empty animQueue means no 3D play event is waiting for completion, so the next 3D
            // gift can start.
            if (animQueue.size() == 0) {
                onAnimComplete(null, false, 2);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * 礼物动画播放完成
     * giftPay 动画播放完成的订单
     * isCancel 该订单是否被撤销
     * type 礼物类型 1 - 2D, 2 - 3D
     */
    public void onAnimComplete(GiftOrder giftPay, boolean isCancel, int type) {
        if(Logger.isDebugEnabled()){
            Logger.info(TAG, 2, "onAnimComplete isCancel:", isCancel,
                    ",orderId:",  giftPay == null ? null : giftPay.orderId,",map size:", playingAnimations.size(), ",type:",type);
        }

        if (type == 1) {
            // A canceled order keeps its entry; for a canceled order playGift2DAnim has already
            // remapped or cleared the entry.
            if (!isCancel && giftPay != null) {
                playingAnimations.remove(giftPay.orderId);
            }
            if (pendingGifts != null) {
                if (pendingGifts.size() > 0) {
                    GiftDanmakuMessage item = pendingGifts.get(0);
                    pendingGifts.remove(0);
                    handleGiftDanmakuPlay(item);
                }
            }
        }

        if (type == 2) {
            if (pendingEffects != null) {
                if (pendingEffects.size() > 0) {
                    GiftDanmakuMessage item = pendingEffects.get(0);
                    pendingEffects.remove(0);
                    handleGiftDanmakuPlay(item);
                }
            }
        }
    }

    /**
     * Plays one message by type (1 is 2D, 2 is 3D) and posts a danmaku for it only when its
     * order's count passes a new multiple of 10.
     */
    private void handleGiftDanmakuPlay(final GiftDanmakuMessage item) {
        try {
            if(Logger.isDebugEnabled()) {
                Logger.info(TAG, 2, "handleGiftDanmakuPlay type:", item.giftInfo.actionType, ",orderId:", item.giftInfo.orderId, ",id:", item.giftInfo.giftId,
                        ",batter:", item.giftInfo.batter + ",num:", item.giftInfo.num);
            }
            if (item.giftInfo.actionType == 1) {
                play2DGiftAnim(item.giftInfo);
            } else if (item.giftInfo.actionType == 2) {
                fetch3DAnimUser(item.giftInfo);
            }
            boolean showDanmaku = true;
            //同一订单的礼物数每增加10个才发一条弹幕
            final String orderId = item.giftInfo.orderId;
            // Integer division groups counts by tens, for example counts 3, 7, 12, 15 for one
            // order give 0, 0, 1, 1: the first shows as a new order, 7 is skipped, 12 shows, and
            // 15 is skipped.
            int num = item.giftInfo.num / 10;
            if (lastGiftNum.containsKey(orderId)) {
                Integer last = lastGiftNum.get(orderId);
                if (num > (last == null ? 0 : last)) {
                    lastGiftNum.put(orderId, num);
                } else {
                    showDanmaku = false;
                }
            } else {
                lastGiftNum.put(orderId, num);
            }

            if (showDanmaku) {
                //增加弹幕通知
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isOwnMessage = AccountManager.getInstance().getUid().equals(item.giftInfo.remark);
                        if (danmakuListener != null) {
                            List<GiftDanmakuMessage> messages = new ArrayList<>();
                            messages.add(item);
                            danmakuListener.addDanmakuList(messages, isOwnMessage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * Fetches the sender's user data by the uid in remark before the 3D play event can be built;
     * on failure only a toast is shown and the order never enters animQueue.
     */
    private void fetch3DAnimUser(final GiftOrder giftInfo) {
        LiveDataManager.getInstance().getUserInfo(giftInfo.remark, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                send3DGiftAnimation(giftInfo, userInfo);
            }

            @Override
            public void onFail(long errCode, String errMsg, Throwable tr) {
                Logger.error(TAG, 1, "receive3DAnim  errCode:", errCode, ", msg:", errMsg, tr);
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.makeText(context, 1, "动画播放失败", 1).showToast();
                    }
                });
            }
        });
    }

    /**
     * 加载并播放3D动画
     */
    private void send3DGiftAnimation(GiftOrder giftInfo, UserInfo userInfo) {
        try {
            // The order is queued before the event is sent. Unless building the event fails,
            // animQueue stays non-empty until "LivePlayGiftAnimCompleted" polls it, and that
            // holds back further 3D starts from showGiftMessages.
            animQueue.offer(giftInfo);
            JSONObject messageJson = new JSONObject();
            messageJson.put("orderId", giftInfo.orderId);
            messageJson.put("giftId", giftInfo.giftId);
            //送礼用户的uid
            messageJson.put("uid", giftInfo.remark);
            //装扮id列表
            JSONArray dressIds = new JSONArray();
            // Dress ids are copied in array order; a null dressIds array throws here and is
            // handled by the catch below.
            for (int i = 0; i < userInfo.dressIds.length; i++) {
                dressIds.put(userInfo.dressIds[i]);
            }
            messageJson.put("dressIds", dressIds);
            messageJson.put("faceDataUrl", userInfo.faceUrl);//头像路径
            messageJson.put("roleId", userInfo.roleId);//角色id
            FollowStateManager.getInstance().dispatchEvent("Live3DGiftAnimaionPlay", messageJson);
        } catch (Exception e) {
            // Removes the order again so a failed build does not leave animQueue blocked.
            animQueue.remove(giftInfo);
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * 播放2D动画
     * @param giftInfo 订单
     */
    private void play2DGiftAnim(final GiftOrder giftInfo) {
        final int giftId = giftInfo.giftId;
        final KapuRscItem rscItem = ResourceCacheManager.getInstance().getRscItem(15, giftId);
        if (rscItem == null) {
            Logger.error(TAG, 1, "receiveGift2DAnim null");
            return;

        }
        boolean needDownload = true;
        File file = new File(rscItem.getDstFilePath());
        // Both the file on disk and the item's own check must agree before the download is
        // skipped.
        if (file.exists() && rscItem.isDstFileExist()) {
            needDownload = false;
        }
        if (needDownload) {
            ArrayList<KapuRscItem> list = new ArrayList<>();
            list.add(rscItem);
            // Downloads only this item; the result callback may run off the main thread, which
            // playGift2DAnim handles by posting itself.
            RscDownloader.downloadApolloRes("", new RscDownloader.DownloadCallback() {
                @Override
                public void onDownloadFinish(boolean success, String code, List<KapuRscItem> resp, String msg) {
                    if (success) {
                        playGift2DAnim(rscItem, giftInfo);
                    } else {
                        TaskExecutor.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.makeText(context, 1, "播放动画失败，请重试", 1).showToast();
                            }
                        });
                    }
                }
            }, list, false, null, false);
        } else {
            playGift2DAnim(rscItem, giftInfo);
        }
    }

    /**
     * 主线程播放动画
     */
    public void playGift2DAnim(final KapuRscItem rscItem, final GiftOrder giftInfo) {
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The content view id depends on the panel state at play time, but a slot is
                // attached only once, with the state at its creation.
                int contentViewId = danmakuListener.getInputOrVideoId(isPanelShowing);
                String orderId = giftInfo.orderId;
                if (playingAnimations.containsKey(orderId)) {
                    LiveGiftAnimation animation = playingAnimations.get(orderId);
                    animation.playGiftAnim(rscItem, giftInfo, contentViewId, isPanelShowing);
                } else {
                    if (giftAnimation == null) {
                        giftAnimation = new LiveGiftAnimation(context);
                        giftAnimation.attach(container, contentViewId, isPanelShowing, 2);
                        giftAnimation.setAnimationCallback(new LiveGiftAnimation.GiftAnimationCallback() {
                            @Override
                            public void onGiftFinished(GiftOrder giftOrder, boolean isCancel) {
                                onAnimComplete(giftOrder, isCancel, 1);
                            }
                        });
                    }
                    if (!giftAnimation.isPlaying()) {
                        playingAnimations.put(giftInfo.orderId, giftAnimation);
                        giftAnimation.playGiftAnim(rscItem, giftInfo, contentViewId, isPanelShowing);
                    } else {
                        if (danmakuAnimation == null) {
                            danmakuAnimation = new LiveGiftAnimation(context);
                            danmakuAnimation.attach(container, contentViewId, isPanelShowing, 1);
                            danmakuAnimation.setAnimationCallback(new LiveGiftAnimation.GiftAnimationCallback() {
                                @Override
                                public void onGiftFinished(GiftOrder giftOrder, boolean isCancel) {
                                    onAnimComplete(giftOrder, isCancel, 1);
                                }
                            });
                        }
                        if (!danmakuAnimation.isPlaying()) {
                            playingAnimations.put(giftInfo.orderId, danmakuAnimation);
                            danmakuAnimation.playGiftAnim(rscItem, giftInfo, contentViewId, isPanelShowing);
                        } else {
                            LiveGiftAnimation oldAnimation = null;
                            String oldOrderId = null;
                            // Finds which order currently owns giftAnimation; the last matching
                            // entry wins.
                            Iterator<Map.Entry<String, LiveGiftAnimation>> iterator = playingAnimations.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, LiveGiftAnimation> entry = iterator.next();
                                if (entry.getValue().equals(giftAnimation)) {
                                    oldOrderId = entry.getKey();
                                    oldAnimation = giftAnimation;
                                }
                            }
                            if (oldAnimation != null) {
                                // The old animation is finished before the remap, so its finish
                                // callback can still report the old order.
                                if (oldAnimation.isPlaying()) {
                                    oldAnimation.finish();
                                }
                                playingAnimations.remove(oldOrderId);
                                playingAnimations.put(orderId, oldAnimation);
                                oldAnimation.playGiftAnim(rscItem, giftInfo, contentViewId, isPanelShowing);
                            } else {
                                // With no order mapped to giftAnimation the new gift is not played
                                // and stays out of playingAnimations.
                                Logger.error(TAG, 1, "playGift2DAnim error oldAnimation");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the panel geometry used by setGiftPanelVisible and buildLiveSceneParams; it should be
     * called before the panel is shown or the scene opens.
     */
    public void setPanelSize(int disableArea, int height) {
        disableAreaY = disableArea;
        panelHeight = height;
    }

    /**
     * Needed before sending gifts, answering currency requests or playing 2D gifts; handleSendGift
     * returns early without it, and the other paths call it directly.
     */
    public void setDanmakuListener(LiveRoomController danmakuListener) {
        this.danmakuListener = danmakuListener;
    }

    /**
     * Gets the chat avatar URL and stores it on the main thread. An empty result falls back to
     * uploadDefaultAvatar, which does nothing once it has already run.
     */
    public void refreshAvatar() {
        ChatRoomManager.getInstance().fetchUrl(new ValueConsumer<String>() {
            @Override
            public void accept(final String chatHeadUrl) {
                Logger.info(TAG, 1, "refreshAvatar, chatUrl=", chatHeadUrl, ", uid=", AccountManager.getInstance().getUid());
                if (!TextUtils.isEmpty(chatHeadUrl)) {
                    TaskExecutor.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            chatUrl = chatHeadUrl;
                        }
                    });
                } else {
                    uploadDefaultAvatar();
                }
            }
        });
    }

    /**
     * Checks or uploads the default avatar and stores the returned URL directly from the callback.
     * On failure refreshAvatar tries the fetch; since the flag stays set, this runs only once.
     */
    private void uploadDefaultAvatar() {
        if (!avatarUploadStarted) {
            avatarUploadStarted = true;
            ChatRoomManager.getInstance().checkAvatarUpload(new ChatRoomManager.IDefaultAvatarCheck() {
                @Override
                public void onSuccess(String url, boolean isMatched) {
                    Logger.debug(TAG, 1, "checkAvatarUpload: " + url);
                    chatUrl = url;
                }

                @Override
                public void onFail(Exception exception) {
                    Logger.error(TAG, 1, "checkAvatarUpload failed! ", exception);
                    refreshAvatar();
                }
            }, false);
        }
    }

    public String getChatUrl() {
        return chatUrl;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1 && batchedGifts.size() > 0) {
            synchronized (lock) {
                for (Map.Entry<String, GiftOrder> entry : batchedGifts.entrySet()) {
                    GiftOrder giftOrder = entry.getValue();
                    sendGiftRequest(giftOrder);
                }
                batchedGifts.clear();
            }
        }
        return false;
    }
}
