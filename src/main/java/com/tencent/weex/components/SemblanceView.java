/*
 * Embeds a Unity-based avatar and room renderer in a Weex page and exposes its operations to page
 * script. The host view is a frame layout. When the context is a UnityHost, a CmShowUnityPlayer is
 * created inside it. Each script-callable method guards against a detached player and parses its
 * JSON parameter string. It then forwards the request to the player with a one-off UnityCallback
 * and answers the script callback with a map, usually keyed "ret". Avatar-init and room-scene
 * requests that arrive before the player exists are held as runnables, which host-view creation
 * runs once. Face and head captures are uploaded through PublishTaskManager, and the last mode
 * type is replayed on resume and refresh.
 */
package com.tencent.weex.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.event.FollowStateManager;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.QrCodeUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.photo.ShapeWindowView;
import com.tencent.kapu.event.StateFlag;
import com.tencent.kapu.feeds.MoodBoardHandler;
import com.tencent.kapu.fragment.UnityHost;
import com.tencent.kapu.trace.TraceManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.PerfTimer;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.MyFrameLayout;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.weex.JsonConverter;
import com.tencent.weex.WeexInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component whose host view holds the Unity player and, when requested, a shape overlay drawn
 * above it. The player and the overlay share the same content layout.
 */
public class SemblanceView extends WXComponent<FrameLayout> {
    private static final String TAG = "cmshow_fragmentSemblanceView";
    private FrameLayout mContent;
    /**
     * Null until initComponentHostView finds a UnityHost context. refreshAvatar can replace it
     * with a new player. Most bridge methods check it for null and then do nothing, often without
     * answering the callback.
     */
    public CmShowUnityPlayer mUnityPlayer;
    /**
     * Last value set through the modeType property. onActivityResume and refreshAvatar replay it,
     * so the engine gets the mode again after a pause or a rebuild. An empty or null value means
     * nothing is replayed.
     */
    private String mModeType;
    /**
     * Avatar-init request queued by initAvatar while no player exists. initComponentHostView runs
     * it once and clears it, and destroy drops it. A second queued request overwrites the first,
     * so only the latest one runs.
     */
    private Runnable mDelayInitMsg;
    /**
     * Scene request queued by openRoomEditMode or openRoomShareMode while no player exists. Both
     * share this one slot, so whichever was queued last is the one initComponentHostView runs.
     */
    private Runnable mDelayEditRoom;
    /**
     * Created lazily by showShapeLayer. While it is visible, screenshot crops to a centred square
     * of its diameter instead of taking the full frame.
     */
    private ShapeWindowView mShapeLayer;

    private boolean mIsNotifyWeexUnityPlayerPrepared = false;

    /**
     * Delegates to the four-argument constructor, so both construction paths register with
     * EventBus.
     */
    public SemblanceView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);
    }

    /**
     * Registers with the default EventBus so that onUnityEvent receives StateFlag posts. destroy
     * unregisters it, so an instance that is never destroyed stays registered.
     */
    public SemblanceView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, 0, basicComponentData);
        EventBus.getDefault().register(this);
        Logger.debug(TAG, 1, "SemblanceView construct");
    }

    /**
     * Order matters here. The player is created first, because the queued runnables check
     * mUnityPlayer and would do nothing without it. Registration and the "loaded" event come last,
     * so page script is told only after the player exists and any queued work has been sent.
     */
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        Logger.debug(TAG, 1, "SemblanceView initComponentHostView");
        mContent = new MyFrameLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContent.setLayoutParams(layoutParams);
        // Only a UnityHost context gets a player. In any other context mUnityPlayer stays null,
        // and most bridge methods below silently skip their work.
        if (context instanceof UnityHost) {
            mUnityPlayer = ((UnityHost) context).createUnityPlayer(mContent);
            // Ties the player to this Weex instance id. notifyAppear later sets it again from
            // getInstance().
            mUnityPlayer.setPageId(getInstanceId());
        }
        // Each queued runnable is cleared right after it runs, so it runs once even if the host
        // view is created again.
        if (mDelayInitMsg != null) {
            mDelayInitMsg.run();
            mDelayInitMsg = null;
        }
        if (mDelayEditRoom != null) {
            mDelayEditRoom.run();
            mDelayEditRoom = null;
        }
        PerfTimer.stop("SemblanceViewInit");
        // Makes this component findable through the render manager under the instance id and the
        // name "SemblanceView".
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(getInstanceId(), "SemblanceView", this);
        fireEvent("loaded");
        return mContent;
    }

    /**
     * Sends a generic action to the engine. "action" defaults to 0 when missing, and "role" must
     * be an array. The engine's reply string is converted by JsonConverter before it reaches
     * script. An empty parameter, a detached player or a missing role array returns without any
     * callback.
     */
    @JSMethod
    public void daCall(String paramStr, final JSCallback jsCallback) {
        Logger.info(TAG, 1, "[weexCall paramStr] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[daCall] isUnityPlayerRemoved");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            int action = jObj.optInt("action");
            JSONArray roles = jObj.optJSONArray("role");
            if (roles != null) {
                if (mUnityPlayer != null) {
                    // The multi-role flag is true only when more than one role is listed. For
                    // example, role [a, b] passes true, and role [a] passes false.
                    mUnityPlayer.playActionWithData(action, roles.length() > 1, jObj, new CmShowUnityPlayer.UnityCallback() {
                        @Override
                        public void onActionResult(String data) {
                            super.onActionResult(data);
                            Logger.info(TAG, 1, "[daCall onCommonCallBack], msg: " + data);
                            if (jsCallback != null) {
                                jsCallback.invoke(JsonConverter.parseJson(data));
                            }
                        }
                    });
                }
            } else {
                // A missing role array is only logged, and the callback is never invoked.
                InputMethodUtil.logError("daCall role==null");
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, new Object[0]);
        }
    }

    /**
     * 初始化头像
     */
    @JSMethod
    public void initAvatar(String paramStr, final JSCallback jsCallback) {
        // Requires "uid", "roleId" and "dressIds" keys. Bad or missing input answers ret -10001.
        // On success the engine's own result code is passed through as ret, and 0 also marks the
        // host as suspended.
        Logger.info(TAG, 1, "[weexCall initAvatar] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[initAvatar] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            Logger.error(TAG, 1, "[initAvatar] paramStr null");
            callbackToJs(-10001, jsCallback);
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            // has() checks only that a key is present. A dressIds value that is not an array
            // throws at array.length(), and the catch below turns that into -10001.
            if (!jObj.has("uid") || !jObj.has("roleId") || !jObj.has("dressIds")) {
                Logger.error(TAG, 1, "[initAvatar] invalid paramStr");
                callbackToJs(-10001, jsCallback);
                return;
            }
            final String uid = jObj.optString("uid");
            String extendString = jObj.optString("extendString");
            int roleId = jObj.optInt("roleId");
            JSONArray array = jObj.optJSONArray("dressIds");
            // An empty dressIds array leaves dressIds null, so the engine receives null rather
            // than a zero-length array.
            int[] dressIds = null;
            int objectCount = array.length();
            if (objectCount > 0) {
                dressIds = new int[objectCount];
                for (int i = 0; i < objectCount; i++) {
                    dressIds[i] = array.getInt(i);
                }
            }
            // Final copies are needed because the queued runnable captures these values and runs
            // later.
            final int[] finalDressIds = dressIds;
            final String faceDataUrl = jObj.optString("faceDataUrl");
            final JSONArray diyDressArray = jObj.optJSONArray("diyDress");
            // Maps a component id to its custom texture url. A repeated id keeps the last url, and
            // an entry without "id" is stored under 0.
            Map<Integer, String> diyDressMap = new HashMap<>();
            if (diyDressArray != null && diyDressArray.length() > 0) {
                int count = diyDressArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject cobj = diyDressArray.getJSONObject(i);
                    int componentId = cobj.optInt("id");
                    String path = cobj.optString("url");
                    diyDressMap.put(componentId, path);
                }
            }
            final String modeType = jObj.optString("modeType");
            // With a player present, the request goes out immediately through initAvatarWithDiy,
            // together with the diyDress map.
            if (mUnityPlayer != null) {
                PerfTimer.start("InitAvatar");
                TraceManager.getInstance().onInitAvatarStart();
                mUnityPlayer.initAvatarWithDiy(uid, roleId, finalDressIds, faceDataUrl, modeType, extendString, diyDressMap, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onAvatarInit(int result) {
                        PerfTimer.stop("InitAvatar");
                        TraceManager.getInstance().onInitAvatarEnd();
                        Logger.info(TAG, 1, "[unity_callback initAvatar], ret: " + result);
                        if (jsCallback != null) {
                            callbackToJs(result, jsCallback);
                        }
                        // Tells the hosting activity whether init succeeded. Only result 0 sets
                        // suspended to true.
                        if (getContext() instanceof UnityHost) {
                            ((UnityHost) getContext()).setSuspended(result == 0);
                        }
                    }
                });
            } else {
                // No player yet, so the request is stored and sent from initComponentHostView. The
                // script callback fires only then, or never if the host view is not created again.
                Logger.error(TAG, 1, "[initAvatar]  mUnityPlayer is null");
                mDelayInitMsg = new Runnable() {
                    @Override
                    public void run() {
                        if (mUnityPlayer != null) {
                            PerfTimer.start("InitAvatar");
                            TraceManager.getInstance().onInitAvatarStart();
                            mUnityPlayer.initAvatar(uid, roleId, finalDressIds, faceDataUrl, modeType, extendString, new CmShowUnityPlayer.UnityCallback() {
                                @Override
                                public void onAvatarInit(int result) {
                                    PerfTimer.stop("InitAvatar");
                                    TraceManager.getInstance().onInitAvatarEnd();
                                    Logger.info(TAG, 1, "[unity_callback initAvatar] ret: " + result);
                                    if (jsCallback != null) {
                                        callbackToJs(result, jsCallback);
                                    }
                                }
                            });
                        }
                    }
                };
            }
        } catch (Exception e) {
            // JSON parse errors and non-array fields end here and answer -10001.
            Logger.error(TAG, 1, "[initAvatar] exception: ", e);
            callbackToJs(-10001, jsCallback);
        }
    }

    /**
     * 删除指定uid的形象
     */
    @JSMethod
    public void removeAvatar(String paramStr, final JSCallback jsCallback) {
        // Forwards the raw parameter string to the engine command "SkeletonAnimation_Remove". It
        // needs a callback, because with a null callback the method returns without sending
        // anything.
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "removeAvatar paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "removeAvatar isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "removeAvatar params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_Remove", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onCommand(String message, String data) {
                    // onCommand can see other engine messages. Only the one matching this
                    // command's reply name answers script.
                    if ("CmMsg.SkeletonAnimation_Remove".equals(message)) {
                        JsonConverter.invokeCallback(jsCallback, data);
                        Logger.info(TAG, 1, "[onCommonUnityCallback] remove avatar, result=", data);
                    }
                }
            });
        }
    }

    /**
     * Reports removal only when the content view exists but no longer contains the player's view
     * id. Before the host view is built, mContent is null and this returns false. Calls then go
     * ahead and fall back on the mUnityPlayer null checks.
     */
    protected boolean isUnityPlayerRemoved() {
        return mContent != null && mContent.findViewById(R.id.cmshowunityplayer) == null;
    }

    /**
     * 刷新Avatar
     */
    @JSMethod
    public void refreshAvatar(final JSCallback jsCallback) {
        // Rebuilds or reattaches the player and resets it. The casts need mContent to exist and
        // its context to be a UnityHost. Script gets ret 0 at once, before the engine finishes
        // anything.
        Logger.info(TAG, 1, "[weexcall refreshAvatar]");
        // A detached player is replaced by a new one inside mContent. Otherwise the existing
        // player's container is re-attached to the host.
        if (isUnityPlayerRemoved()) {
            mUnityPlayer = ((UnityHost) mContent.getContext()).createUnityPlayer(mContent);
        } else {
            ((UnityHost) mContent.getContext()).attachContainer((ViewGroup) mContent);
        }
        // The engine is cleared after attaching, and the page id is then restored so replies route
        // to this instance.
        mUnityPlayer.clearEngine();
        mUnityPlayer.setPageId(getInstanceId());
        // Replaying the mode type also runs notifyAppear, through modeType.
        if (!TextUtils.isEmpty(mModeType)) {
            modeType(mModeType);
        }
        callbackToJs(true, jsCallback);
    }

    /**
     * 替换头像部件
     */
    @JSMethod
    public void changeAvatarComponent(String paramStr, final JSCallback jsCallback) {
        Logger.info(TAG, 1, "[changeAvatarComponent] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[changeAvatarComponent] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "[changeAvatarComponent] paramStr null");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            // Missing keys return with no callback at all. An empty string, by contrast, answers
            // ret 1.
            if (!jObj.has("uid") || !jObj.has("dressIds")) {
                Logger.error(TAG, 1, "[changeAvatarComponent] invalid paramStr");
                return;
            }
            String avatarId = jObj.optString("uid");
            int type = jObj.optInt("type");
            // For type 1 only the first dress id is used. It must be positive and known to
            // ResourceCacheManager under category 2. For example, [1203, 5] checks 1203, while []
            // leaves MIN_VALUE and nothing is sent or answered.
            if (type == 1) { // 换装只换脸
                JSONArray array = jObj.optJSONArray("dressIds");
                int length = array.length();
                int dressId = Integer.MIN_VALUE;
                if (length > 0) {
                    dressId = array.optInt(0);
                }
                if (dressId > 0) {
                    if (ResourceCacheManager.getInstance().getRscItem(2, dressId) == null) {
                        Logger.error(TAG, 1, "[changeAvatarComponent] KapuRscItem is  null");
                        return;
                    }
                    if (mUnityPlayer != null) {
                        // The whole parameter object goes to setFaceBlendshape, which reads what
                        // it needs from it. The boolean reply maps to ret 0 or 1.
                        mUnityPlayer.setFaceBlendshape(avatarId, jObj, true, new CmShowUnityPlayer.UnityCallback() {
                            @Override
                            public void onBlendshapeSet(boolean result) {
                                Logger.info(TAG, 1, "[changeAvatarComponent] setFaceBlendshape, result=", result);
                                if (jsCallback != null) {
                                    callbackToJs(result, jsCallback);
                                }
                            }
                        });
                    }
                }
            } else {
                // Any other type replaces the full dress list plus custom textures. It uses the
                // same parsing as initAvatar.
                JSONArray array = jObj.optJSONArray("dressIds");
                int[] dressIds = null;
                int length = array.length();
                if (length > 0) {
                    dressIds = new int[length];
                    for (int i = 0; i < length; i++) {
                        dressIds[i] = array.getInt(i);
                    }
                }
                final JSONArray diyDressArray = jObj.optJSONArray("diyDress");
                Map<Integer, String> diyDressMap = new HashMap<>();
                if (diyDressArray != null && diyDressArray.length() > 0) {
                    int count = diyDressArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject cobj = diyDressArray.getJSONObject(i);
                        int componentId = cobj.optInt("id");
                        String path = cobj.optString("url");
                        diyDressMap.put(componentId, path);
                    }
                }
                if (mUnityPlayer != null) {
                    final ReportUtils.TimedReporter reporter = new ReportUtils.TimedReporter("unity", null, "changeComponent", paramStr);
                    // The timed reporter is stopped when the skeleton-changed reply arrives, so
                    // the report covers the engine round trip.
                    mUnityPlayer.changeDress(avatarId, dressIds, diyDressMap, reporter, new CmShowUnityPlayer.UnityCallback() {
                        @Override
                        public void onSkeletonChanged(boolean result) {
                            reporter.stop();
                            Logger.info(TAG, 1, "[changeAvatarComponent] changeDress, result=", result);
                            if (jsCallback != null) {
                                callbackToJs(result, jsCallback);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[changeAvatarComponent] exception=", e);
            callbackToJs(false, jsCallback);
        }
    }

    /**
     * 删除指定部件
     */
    @JSMethod
    public void removeAvatarComponent(String paramStr, final JSCallback jsCallback) {
        // Sends "SkeletonAnimation_RemoveAccessory" with the raw parameter string. It answers only
        // when the engine reply matches the message name checked below.
        Logger.info(TAG, 1, "removeAvatarComponent paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "removeAvatarComponent isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "removeAvatarComponent params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_RemoveAccessory", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onCommand(String message, String data) {
                    if ("CmMsg.SkeletonAnimation_Remove".equals(message)) {
                        JsonConverter.invokeCallback(jsCallback, data);
                        Logger.info(TAG, 1, "[removeAvatarComponent] onCommonUnityCallback, result=", data);
                    }
                }
            });
        }
    }

    /**
     * 播放动作
     *
     * @param startCallback 动作开始时回调
     * @param endCallback   动作结束时回调
     */
    @JSMethod
    public void playAction(String paramStr, final JSCallback startCallback, final JSCallback endCallback) {
        // Uses two callbacks. Input errors and parse failures go only to startCallback, as ret 1.
        // endCallback is answered only when the engine reports completion.
        Logger.info(TAG, 1, "[playAction] paramStr=", paramStr, ", startCallback=", startCallback, ", endCallback=", endCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[playAction] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, startCallback);
            Logger.error(TAG, 1, "[playAction] paramStr null");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            // Both "uid" and "actionId" must be present. A missing actionId would otherwise read
            // as 0.
            if (!jObj.has("uid") || !jObj.has("actionId")) {
                Logger.error(TAG, 1, "[playAction] invalid paramStr");
                callbackToJs(false, startCallback);
                return;
            }
            final String avatarId = jObj.optString("uid");
            final int actionId = jObj.optInt("actionId");
            if (mUnityPlayer != null) {
                mUnityPlayer.playActionForAvatar(avatarId, actionId, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onAnimationStart(boolean result) {
                        Logger.info(TAG, 1, "[playAction] onAnimationStart, result=", result);
                        if (startCallback != null) {
                            callbackToJs(result, startCallback);
                        }
                    }

                    @Override
                    public void onAnimationComplete(boolean result) {
                        Logger.info(TAG, 1, "[playAction] onAnimationEnd, result=", result);
                        if (endCallback != null) {
                            callbackToJs(result, endCallback);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[playAction] exception=", e);
            callbackToJs(false, startCallback);
        }
    }

    /**
     * Asks the engine for a room capture and hands back a map holding only "filePath". Without a
     * callback nothing is requested.
     */
    @JSMethod
    public void roomScreenShot(final JSCallback jsCallback) {
        Logger.info(TAG, 1, "[weexcall roomScreenShot] jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[saveFace] isUnityPlayerRemoved");
            return;
        }
        if (jsCallback == null) {
            Logger.error(TAG, 1, "[saveFace] invalid param");
            return;
        }
        mUnityPlayer.roomScreenShot(new CmShowUnityPlayer.UnityCallback() {
            @Override
            public void onScreenShot(String filePath) {
                Logger.info(TAG, 1, "screenshot from weex, filePath=", filePath);
                Map<String, Object> result = new HashMap<>();
                result.put("filePath", filePath);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    /**
     * A missing zoomType reads as 0 and is passed to the camera as is. Parse errors are only
     * logged.
     */
    @JSMethod
    public void changeZoomType(String paramStr) {
        Logger.info(TAG, 1, "[weexcall changeZoomType] paramStr=", paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[saveFace] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            Logger.error(TAG, 1, "[saveFace] invalid param");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            int zoomType = jObj.optInt("zoomType");
            mUnityPlayer.cameraZoomInAndOut(zoomType);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[changeZoomType] exception=", e);
        }
    }

    /**
     * 截屏
     *
     * @param basicGotoQQParam 不为空时作为二维码内容合成到截图中
     */
    @JSMethod
    public void screenshot(final String basicGotoQQParam, final JSCallback jsCallback) {
        // Captures the Unity view and answers with {"filePath": path}. With a null callback
        // nothing is captured. A visible shape overlay selects the cropped path. Otherwise a full
        // frame is taken, optionally with a QR code drawn in.
        Logger.info(TAG, 1, "[weexcall screenshot] jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[screenshot] isUnityPlayerRemoved");
            return;
        }
        if (jsCallback == null) {
            return;
        }
        if (mUnityPlayer != null) {
            if (mShapeLayer != null && mShapeLayer.getVisibility() == View.VISIBLE) {
                // Centres a square of the overlay's diameter in the layout. For example, with a
                // 1080x1920 layout and a radius of 256, size is 512, top is (1920-512)/2 = 704,
                // and left is (1080-512)/2 = 284.
                int height = (int) getLayoutHeight();
                int width = (int) getLayoutWidth();
                int size = 2 * mShapeLayer.getRadius();
                int top = (height - size) / 2;
                int left = (width - size) / 2;
                mUnityPlayer.screenShotRegionDefault(left, top, size, size, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onScreenShot(String filePath) {
                        super.onScreenShot(filePath);
                        Logger.info(TAG, 1, "screenshot from weex, filePath=", filePath);
                        Map<String, Object> result = new HashMap<>();
                        result.put("filePath", filePath);
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }
                });
            } else {
                mUnityPlayer.screenShot(new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onScreenShot(String filePath) {
                        Logger.info(TAG, 1, "screenshot from weex, filePath=", filePath);
                        // The QR code is composed only on the full-frame path, and only when
                        // basicGotoQQParam is non-empty.
                        if (!TextUtils.isEmpty(basicGotoQQParam)) {
                            try {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                // The bitmap must be decoded as mutable, because drawing through a
                                // Canvas on an immutable bitmap throws.
                                opt.inMutable = true;
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
                                if (composeQRCode(bitmap, basicGotoQQParam)) {
                                    try {
                                        // The composed image is written as a new PNG named by the
                                        // current time. The original capture is deleted and
                                        // replaced in the result only when compress reports
                                        // success.
                                        String newPath = StoragePaths.imageDir + "kapu_" + System.currentTimeMillis() + ".png";
                                        File targetFile = new File(newPath);
                                        targetFile.getParentFile().mkdirs();
                                        FileOutputStream out = new FileOutputStream(targetFile);
                                        boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                        if (written) {
                                            File file = new File(filePath);
                                            file.delete();
                                            filePath = newPath;
                                        }
                                    } catch (Throwable te) {
                                        // Any failure while writing leaves filePath at the
                                        // original capture. Script still gets a path.
                                        Logger.error(TAG, 1, "screenshot composeQRCode " + te);
                                    }
                                }
                            } catch (Throwable te) {
                                Logger.error(TAG, 1, "screenshot " + te);
                            }
                        }
                        // This path answers in every case, with either the composed file or the
                        // untouched capture.
                        Map<String, Object> result = new HashMap<>();
                        result.put("filePath", filePath);
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * 保存捏脸数据
     */
    @JSMethod
    public void saveFace(String paramStr, final JSCallback jsCallback) {
        // Saves the edited face, then uploads the two files the engine reports. Script receives
        // ret set to the upload code, plus both urls when that code is 0. It needs a callback and
        // a non-empty "uid".
        Logger.info(TAG, 1, "[weexcall saveFace] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[saveFace] isUnityPlayerRemoved");
            return;
        }
        if (jsCallback == null || TextUtils.isEmpty(paramStr)) {
            Logger.error(TAG, 1, "[saveFace] invalid param");
            return;
        }
        // The uid is read in its own try so that a parse failure answers ret 1 and stops before
        // any engine call.
        String avatarId = null;
        try {
            JSONObject jObj = new JSONObject(paramStr);
            avatarId = jObj.optString("uid");
            if (TextUtils.isEmpty(avatarId)) {
                Logger.error(TAG, 1, "[saveFace] invalid avatarId");
                callbackToJs(false, jsCallback);
                return;
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[saveFace] exception=", e);
            callbackToJs(false, jsCallback);
            return;
        }
        if (mUnityPlayer != null) {
            // Starts timing before the save request, and the reply stops it, so the report spans
            // the engine's save.
            final ReportUtils.TimedReporter reporter = new ReportUtils.TimedReporter("unity", null, "saveFace", paramStr);
            reporter.start();
            mUnityPlayer.saveCustomFace(avatarId, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onFaceSaved(boolean result, final String mqqPath, final String appPath) {
                    // The boolean result only goes to the log. Both returned paths are uploaded
                    // either way.
                    reporter.stop();
                    Logger.info(TAG, 1, "[saveFace] onSavedCustomFace, result=", result, ", mqqPath=", mqqPath, ", appPath=", appPath);
                    List<String> fileList = new ArrayList<>();
                    fileList.add(mqqPath);
                    fileList.add(appPath);
                    PublishRequest request = new PublishRequest();
                    // No retries are requested for this upload, unlike screenshotHead, which asks
                    // for 2.
                    request.retryCount = 0;
                    request.filePaths = fileList;
                    request.cmd = "cmshowar_cos_auth.apply_upload_file";
                    PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(),
                            request,
                            new PublishListener() {
                                @Override
                                public void onPublishProgress(int requestID,
                                                              String filePath,
                                                              int singlePercent,
                                                              long totalPercent) {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.info(TAG, 2, "[saveFace] onPublishProgress singlePercent : " + singlePercent);
                                        Logger.info(TAG, 2, "[saveFace] onPublishProgress totalPercent : " + totalPercent);
                                        Logger.info(TAG, 2, "[saveFace] onPublishProgress filePath : " + filePath);
                                    }
                                }

                                @Override
                                public void onPublishComplete(int requestID, PublishResult result) {
                                    // A null upload result answers ret 1.
                                    if (result == null) {
                                        callbackToJs(false, jsCallback);
                                        return;
                                    }
                                    if (Logger.isDebugEnabled()) {
                                        Logger.info(TAG, 2, "[saveFace] 上传结果 : " + result.code);
                                        Logger.info(TAG, 2, "[saveFace] 上传Url : " + result.urls.toString());
                                        Logger.info(TAG, 2, "[saveFace] 上传requestId : " + requestID);
                                    }
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("ret", result.code);
                                    Logger.info(TAG, 1, "[saveFace] result=", result.code + " msg:" + result.message);
                                    // result.urls is keyed by local file path, which is why the
                                    // two original paths are used as lookup keys. A non-zero code
                                    // returns only ret.
                                    if (result.code == 0) {
                                        String appUrl = result.urls.get(appPath);
                                        String qqUrl = result.urls.get(mqqPath);
                                        map.put("face_app_url", appUrl);
                                        map.put("face_qq_url", qqUrl);
                                    }
                                    jsCallback.invoke(map);
                                }
                            });
                }
            });
        }
    }

    /**
     * 允许移动
     */
    @JSMethod
    public void setCameraMoveSwitch(String paramStr) {
        // Only flag 1 enables dragging. Any other value, including a missing flag read as 0,
        // disables it.
        Logger.info(TAG, 1, "[weexcall setCameraMoveSwitch] paramStr=", paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[setCameraMoveSwitch] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            final int flag = jObj.optInt("flag");
            if (mUnityPlayer != null) {
                mUnityPlayer.enableDrag(flag == 1);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[setCameraMoveSwitch] exception=", e);
        }
    }

    /**
     * 设置拖动摄像机时的旋转方式
     */
    @JSMethod
    public void setCameraDragType(String paramStr) {
        // Unlike the switch methods, the flag is passed through as a number rather than turned
        // into a boolean.
        Logger.info(TAG, 1, "[setCameraDragType] paramStr=", paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[setCameraDragType] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            final int flag = jObj.optInt("flag");
            if (mUnityPlayer != null) {
                mUnityPlayer.setDragRotateFlag(flag);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[setCameraDragType] exception=", e);
        }
    }

    /**
     * 是否允许缩放摄像机
     */
    @JSMethod
    public void setCameraZoomSwitch(String paramStr) {
        // Only flag 1 enables zoom. A missing or other flag disables it.
        Logger.info(TAG, 1, "[weexcall setCameraZoomSwitch] paramStr=", paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[setCameraZoomSwitch] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            final int flag = jObj.optInt("flag");
            if (mUnityPlayer != null) {
                mUnityPlayer.enableZoom(flag == 1);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[setCameraZoomSwitch] exception=", e);
        }
    }


    /**
     * 是否让摄像机移动到头部位置
     */
    @JSMethod
    public void needMoveToHead(String paramStr) {
        // Only flag 1 turns the move-to-head behaviour on. Any other value turns it off.
        Logger.info(TAG, 1, "[weexcall needMoveToHead] paramStr=", paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[needMoveToHead] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            final int flag = jObj.optInt("flag");
            if (mUnityPlayer != null) {
                mUnityPlayer.moveToHead(flag == 1);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[needMoveToHead] exception=", e);
        }
    }


    /**
     * 动作表情
     */
    @JSMethod
    public void showPose(String paramStr, final JSCallback jsCallback) {
        // Initializes every avatar listed in "uids", then imports the pose template once all init
        // replies are in. Script hears only the template import result, as ret 0 or 1. An empty or
        // missing "uids" array sends nothing and answers nothing.
        Logger.info(TAG, 1, "[weexcall showPose] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[showPose] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            Logger.error(TAG, 1, "[showPose] paramStr null");
            callbackToJs(false, jsCallback);
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            final int templateId = jObj.optInt("templateId");
            final JSONArray uids = jObj.optJSONArray("uids");
            if (uids != null && uids.length() > 0) {
                int count = uids.length();
                final String[] uidArray = new String[count];
                // Counts init replies across the loop's callbacks. For example, with 3 uids the
                // third onAvatarInit reaches 3 and triggers importTemplate. Init results are
                // logged but do not block the import.
                final AtomicInteger counter = new AtomicInteger();
                for (int i = 0; i < count; i++) {
                    JSONObject cobj = uids.optJSONObject(i);
                    if (cobj != null) {
                        // Stores each uid in the array handed to importTemplate, keeping the same
                        // order as the input list.
                        final String uid = uidArray[i] = cobj.optString("uid");
                        final int roleId = cobj.optInt("roleId");
                        final JSONArray array = cobj.optJSONArray("dressIds");
                        int[] dressIds = null;
                        int objectCount = array.length();
                        if (objectCount > 0) {
                            dressIds = new int[objectCount];
                            for (int j = 0; j < objectCount; j++) {
                                dressIds[j] = array.optInt(j);
                            }
                        }
                        final int[] finalDressIds = dressIds;
                        final String faceDataUrl = cobj.optString("faceDataUrl");
                        final String modeType = cobj.optString("modeType");
                        if (mUnityPlayer != null) {
                            mUnityPlayer.initAvatar(uid, roleId, finalDressIds, faceDataUrl, modeType, null, new CmShowUnityPlayer.UnityCallback() {
                                @Override
                                public void onAvatarInit(int result) {
                                    Logger.info(TAG, 1, "[showPose] onInitAvatar, result=", result);
                                    counter.incrementAndGet();
                                    if (counter.get() == count) {
                                        mUnityPlayer.importTemplate(templateId, uidArray, new CmShowUnityPlayer.UnityCallback() {
                                            @Override
                                            public void onPhotoTemplateImported(boolean result) {
                                                Logger.info(TAG, 1, "[showPose] onImportTemplate, result=", result);
                                                callbackToJs(result, jsCallback);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[showPose] exception=", e);
            callbackToJs(false, jsCallback);
        }
    }

    /**
     * 自定义部位，更换部位贴图
     */
    @JSMethod
    public void customBodyPart(String paramStr, final JSCallback jsCallback) {
        // Forwards the raw string as "CustomBodyPart_Init". Any body-part-init reply answers
        // script, with no message-name filter. A null callback means nothing is sent.
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "customBodyPart paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "customBodyPart isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "customBodyPart params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("CustomBodyPart_Init", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onBodyPartInit(String data) {
                    Logger.info(TAG, 1, "[customBodyPart] onCustomBodyPart, result=", data);
                    JsonConverter.invokeCallback(jsCallback, data);
                }
            });
        }
    }

    /**
     * 执行自定义部位动作
     */
    @JSMethod
    public void doCustomBodyPartAction(String paramStr, final JSCallback jsCallback) {
        // Forwards the raw string as "CustomBodyPart_DoAction" and relays the body-part-action
        // reply through JsonConverter. It needs a non-null callback.
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "doCustomBodyPartAction paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "doCustomBodyPartAction isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "doCustomBodyPartAction params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("CustomBodyPart_DoAction", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onBodyPartAction(String data) {
                    Logger.info(TAG, 1, "[customBodyPart] doCustomBodyPartAction, result=", data);
                    JsonConverter.invokeCallback(jsCallback, data);
                }
            });
        }
    }

    /**
     * 删除房间
     */
    @JSMethod
    public void removeRoom(String paramStr, final JSCallback jsCallback) {
        // Sends "Home_Remove" and answers only on the "CmMsg.Home_Remove" reply. An empty
        // parameter or a null callback returns without sending.
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "removeRoom paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "removeRoom isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "removeRoom params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("Home_Remove", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onCommand(String message, String data) {
                    if ("CmMsg.Home_Remove".equals(message)) {
                        JsonConverter.invokeCallback(jsCallback, data);
                        Logger.info(TAG, 1, "[onCommonUnityCallback] remove home, result=", data);
                    }
                }
            });
        }
    }

    /**
     * 气泡显示
     */
    @JSMethod
    public void bubbleShow(String paramStr, final JSCallback jsCallback) {
        // The command is "Bubble_Show", but the reply is matched as "CmMsg.BubbleShow". Both
        // strings must stay in step with what the engine sends.
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "bubbleShow paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "bubbleShow isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "bubbleShow params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("Bubble_Show", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onCommand(String message, String data) {
                    if ("CmMsg.BubbleShow".equals(message)) {
                        JsonConverter.invokeCallback(jsCallback, data);
                        Logger.info(TAG, 1, "[bubbleShow] result=", data);
                    }
                }
            });
        }
    }

    /**
     * 气泡隐藏
     */
    @JSMethod
    public void bubbleHide(String paramStr, final JSCallback jsCallback) {
        // The command "Bubble_Hide" is answered on the reply "CmMsg.BubbleHide". The callback is
        // required.
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "bubbleHide paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "bubbleHide isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "bubbleHide params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("Bubble_Hide", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onCommand(String message, String data) {
                    if ("CmMsg.BubbleHide".equals(message)) {
                        JsonConverter.invokeCallback(jsCallback, data);
                        Logger.info(TAG, 1, "[bubbleHide] result=", data);
                    }
                }
            });
        }
    }

    /**
     * Maps success to ret 0 and failure to ret 1, the convention the boolean-style bridge methods
     * share. A null callback is ignored, so callers need not check it.
     */
    private void callbackToJs(boolean result, JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ret", result ? 0 : 1);
        jsCallback.invoke(map);
        Logger.debug(TAG, 1, "callbackToJs result:" + result + " jsCallback:" + jsCallback);
    }

    /**
     * Passes a numeric code through unchanged, for example -10001 for bad input, or the engine's
     * own code from initAvatar and initRoom.
     */
    private void callbackToJs(int result, JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ret", result);
        jsCallback.invoke(map);
        Logger.debug(TAG, 1, "callbackToJs result:" + result + " jsCallback:" + jsCallback);
    }


    /**
     * Creates the circular overlay on first use, with a 128dp radius. Its size comes from the
     * layout at that moment, and later size changes are not applied to it. Later calls only switch
     * between VISIBLE and GONE.
     */
    @WXComponentProp(name = "showShapeLayer")
    public void showShapeLayer(boolean show) {
        if (mShapeLayer == null) {
            mShapeLayer = new ShapeWindowView(mContent.getContext());
            int radius = DisplayUtil.dpToPx(getContext(), 128.0F);
            mShapeLayer.setRadius(radius);
            int width = (int) getLayoutWidth();
            int height = (int) getLayoutHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            mContent.addView(mShapeLayer, layoutParams);
            // Raises the overlay above the player view inside the shared content layout.
            mShapeLayer.bringToFront();
        }
        mShapeLayer.setVisibility(show? View.VISIBLE : View.GONE);
    }

    @JSMethod
    public void SetDeltaHSV(String paramStr, final JSCallback jsCallback) {
        // Passes the raw string to the engine and answers ret 0 or 1. An empty parameter answers
        // ret 1. Exceptions are logged under another method's tag.
        Logger.info(TAG, 1, "[SetDeltaHSV] paramStr=", paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[SetDeltaHSV] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, jsCallback);
            return;
        }
        try {
            if (mUnityPlayer != null) {
                mUnityPlayer.setDeltaHSV(paramStr, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onDeltaHsv(boolean result) {
                        super.onDeltaHsv(result);
                        callbackToJs(result, jsCallback);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[setCameraZoomSwitch] exception=", e);
        }
    }

    @JSMethod
    public void GetDeltaHSV(String paramStr, final JSCallback jsCallback) {
        // Returns the engine's JSON reply to script as a map parsed with fastjson. An empty
        // parameter or a null callback goes to callbackToJs(false), which does nothing when the
        // callback is null.
        Logger.info(TAG, 1, "[GetDeltaHSV] paramStr=", paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[GetDeltaHSV] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "GetDeltaHSV paramStr isEmpty or jsCallBack null");
        } else {
            try {
                if (mUnityPlayer != null) {
                    mUnityPlayer.getDeltaHSV(paramStr, new CmShowUnityPlayer.UnityCallback() {
                        @Override
                        public void onDeltaHsv(String data) {
                            super.onDeltaHsv(data);
                            Logger.info(TAG, 1, "[GetDeltaHSV] result:", data);
                            Map<String, Object> params = com.alibaba.fastjson.JSONObject.toJavaObject(JSON.parseObject(data), Map.class);
                            jsCallback.invoke(params);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.error(TAG, 1, "[GetDeltaHSV] exception=", e);
            }

        }
    }

    /**
     * Stores the mode first, so resume and refresh can replay it even when no player exists yet.
     * With a player, it marks the page as appeared, sets the mode, and sends "Base_ChangeModel"
     * with {"model": value}.
     */
    @WXComponentProp(name = "modeType")
    public void modeType(String modeVal) {
        if (Logger.isDebugEnabled()) Logger.info(TAG, 2, "WXComponentProp modeType :" + modeVal + " semblanceView:" + this);
        this.mModeType = modeVal;
        try {
            JSONObject params = new JSONObject();
            params.put("model", modeVal);

            if (mUnityPlayer != null) {
                notifyAppear();
                mUnityPlayer.setModeType(modeVal);
                mUnityPlayer.sendMessageToUnityWithCallback("Base_ChangeModel", params, null);
            }
            // The comparison ignores case. The occlusion colour changes only if the overlay
            // already exists, so setting the mode before showShapeLayer skips it.
            if (mShapeLayer != null && "faceResult".equalsIgnoreCase(mModeType)) {
                mShapeLayer.setOcclusionColor(Color.WHITE);
            }
        } catch (Throwable e) {
            // Catching Throwable also covers the WeexInstance cast inside notifyAppear.
            Logger.info(TAG, 1, "WXComponentProp modeType e:" + e.getMessage());
        }
    }

    /**
     * room操作接口
     */
    @JSMethod
    public void initRoom(String paramStr, final JSCallback jsCallback) {
        // Imports a room. It needs a "roomData" object. Every gameObject id under roomData.scenes
        // is gathered into a set and passed along with the full JSON. Script gets the engine's
        // numeric code once. Bad input, no player or an exception answers -10001.
        Logger.info(TAG, 2, "[weexCall initRoom] paramStr :" + paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "initRoom isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(-10001, jsCallback);
            Logger.error(TAG, 1, "initRoom paramStr isEmpty");
            return;
        }
        try {
            final JSONObject jObj = new JSONObject(paramStr);
            final String uid = jObj.optString("uid");
            JSONObject roomData = jObj.optJSONObject("roomData");
            // A set drops duplicate ids. For example, scenes holding ids 5, 7 and 5 yield {5, 7}.
            // A gameObject without "id" adds 0.
            final Set<Integer> sceneId = new HashSet<>();
            if (roomData == null) {
                callbackToJs(-10001, jsCallback);
                Logger.error(TAG, 1, "initRoom roomData isEmpty");
                return;
            }
            JSONArray scenes = roomData.optJSONArray("scenes");
            if (scenes != null && scenes.length() > 0) {
                for (int i = 0, size = scenes.length(); i < size; i++) {
                    // getJSONObject throws for an entry that is not an object. The catch below
                    // reports that as -10001.
                    JSONObject object = scenes.getJSONObject(i);
                    if (object == null) continue;
                    JSONArray params = object.optJSONArray("gameObject");
                    if (params == null || params.length() <= 0) continue;
                    for (int j = 0, size1 = params.length(); j < size1; j++) {
                        JSONObject obj = params.optJSONObject(j);
                        if (obj == null) continue;
                        sceneId.add(obj.optInt("id"));
                    }
                }
            }
            if (mUnityPlayer != null) {
                PerfTimer.start("ImportRoom");
                TraceManager.getInstance().onImportRoomStart();
                final ReportUtils.TimedReporter reporter = new ReportUtils.TimedReporter("unity", null, "loadRoom", paramStr);
                mUnityPlayer.initRoom(uid, sceneId, jObj, reporter, new CmShowUnityPlayer.UnityCallback() {
                    // Per-request flag, because this callback instance can receive more than one
                    // import reply.
                    boolean mIsCallback = false;
                    @Override
                    public void onRoomImported(int result) {
                        super.onRoomImported(result);
                        Logger.error(TAG, 1, "[unity_callback initRoom] ret: " + result + " mIsCallback:" + mIsCallback);
                        // Each successful reply rebuilds the mood board and re-checks the photo
                        // frame, even after script has been answered.
                        if (result == 0) {
                            setLastMoodPath(uid);
                            if (mUnityPlayer != null) {
                                mUnityPlayer.checkPhotoFrame(jObj);
                            }
                        }
                        // Only the first reply stops the timers and answers script. Later replies
                        // skip this block.
                        if (!mIsCallback) {
                            mIsCallback = true;
                            PerfTimer.stop("ImportRoom");
                            TraceManager.getInstance().onImportRoomEnd();
                            reporter.stop();
                            callbackToJs(result, jsCallback);
                            // Only result 0 sets muted to true on the host.
                            if (getContext() instanceof UnityHost) {
                                ((UnityHost) getContext()).setMuted(result == 0);
                            }
                        }
                    }
                });
            } else {
                callbackToJs(-10001, jsCallback);
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, new Object[0]);
            callbackToJs(-10001, jsCallback);
        }
    }

    @JSMethod
    public void openRoomEditMode(String paramStr, final JSCallback jsCallback) {
        // Asks the engine for scene 2 and answers ret 0 or 1 from the load result. Without a
        // player, the request waits in mDelayEditRoom.
        Logger.info(TAG, 1, "[weexcall openRoomEditMode] paramStr :" + paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "openRoomEditMode isUnityPlayerRemoved");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.setScene(2, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean result) {
                    super.onSceneLoaded(result);
                    Logger.info(TAG, 1, "openRoomEditMode onSetScene result:" + result);
                    callbackToJs(result, jsCallback);
                }
            });
        } else {
            mDelayEditRoom = new Runnable() {
                @Override
                public void run() {
                    if (mUnityPlayer != null) {
                        mUnityPlayer.setScene(2, new CmShowUnityPlayer.UnityCallback() {
                            @Override
                            public void onSceneLoaded(boolean result) {
                                super.onSceneLoaded(result);
                                Logger.info(TAG, 1, "openRoomEditMode onSetScene result:" + result);
                                callbackToJs(result, jsCallback);
                            }
                        });
                    }
                }
            };
        }
    }

    @JSMethod
    public void openRoomShareMode(final JSCallback jsCallback) {
        // Same as openRoomEditMode but with scene 4. It shares the single queued slot with it.
        Logger.info(TAG, 1, "[weexcall openRoomShareMode]");
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "openRoomShareMode isUnityPlayerRemoved");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.setScene(4, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean result) {
                    super.onSceneLoaded(result);
                    Logger.info(TAG, 1, "openRoomShareMode onSetScene result:" + result);
                    callbackToJs(result, jsCallback);
                }
            });
        } else {
            mDelayEditRoom = new Runnable() {
                @Override
                public void run() {
                    if (mUnityPlayer != null) {
                        mUnityPlayer.setScene(4, new CmShowUnityPlayer.UnityCallback() {
                            @Override
                            public void onSceneLoaded(boolean result) {
                                super.onSceneLoaded(result);
                                Logger.info(TAG, 1, "openRoomShareMode onSetScene result:" + result);
                                callbackToJs(result, jsCallback);
                            }
                        });
                    }
                }
            };
        }
    }

    @JSMethod
    public void editorRoomViewDisappear(final JSCallback jsCallback) {
        // Requests scene 0. Script always gets ret 1, whether the scene loads or no player exists.
        Logger.info(TAG, 1, "[weexcall editorRoomViewDisappear]");
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "editorRoomViewDisappear isUnityPlayerRemoved");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.setScene(0, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean result) {
                    if (Logger.isDebugEnabled()) {
                        Logger.info(TAG, 2, "editorRoomViewDisappear result:" + result);
                    }
                    callbackToJs(false, jsCallback);
                }
            });
        } else {
            callbackToJs(false, jsCallback);
        }
    }

    /**
     * 导出room状态
     */
    @JSMethod
    public void saveRoomState(String paramStr, final JSCallback jsCallback) {
        // Sends the whole parameter object to "SweetNest_Export". Script gets the
        // "CmMsg.SweetNest_Export" reply converted by JsonConverter. An empty parameter, no player
        // or a parse error answers ret 1.
        Logger.info(TAG, 1, "[weexcall saveRoomState] paramStr :" + paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "saveRoomState isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "saveRoomState paramStr isEmpty");
            return;
        }
        try {
            if (mUnityPlayer != null) {
                JSONObject jObj = new JSONObject(paramStr);
                jObj.optString("uid");
                mUnityPlayer.sendMessageToUnityWithCallback("SweetNest_Export", jObj, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onCommand(String message, String data) {
                        if ("CmMsg.SweetNest_Export".equals(message)) {
                            JsonConverter.invokeCallback(jsCallback, data);
                            Logger.info(TAG, 1, "[onCommonUnityCallback] saveRoomState, result=", data);
                        }
                    }
                });
            } else {
                Logger.error(TAG, 1, "mUnityPlayer is empty");
                callbackToJs(false, jsCallback);
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, new Object[0]);
            callbackToJs(false, jsCallback);
        }
    }

    @JSMethod
    public void changeRoom(String paramStr, final JSCallback jsCallback) {
        // "uid" becomes the home id and "id" the scene id, and both are read with defaults when
        // missing. The numeric item-import result maps to ret 0 only when it is 0.
        Logger.info(TAG, 2, "[weexcall changeRoom] paramStr :" + paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "changeRoom isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "changeRoom paramStr isEmpty");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            String homeId = jObj.optString("uid");
            int sceneId = jObj.optInt("id");
            if (mUnityPlayer != null) {
                mUnityPlayer.changeRoom(homeId, sceneId, jObj, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onItemImported(int result) {
                        super.onItemImported(result);
                        callbackToJs(result == 0, jsCallback);
                    }
                });
                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2, "mUnityPlayer.changeRoom");
                }
            } else {
                callbackToJs(false, jsCallback);
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, new Object[0]);
            callbackToJs(false, jsCallback);
        }
    }

    @JSMethod
    public void switchRoom(String paramStr, final JSCallback jsCallback) {
        // Sends "Home_showSwitch" with the raw string and relays the home-switch reply as
        // converted JSON. An empty parameter answers ret 1.
        Logger.info(TAG, 1, "[weexcall switchRoom] paramStr :" + paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "switchRoom isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "switchRoom paramStr isEmpty");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("Home_showSwitch", paramStr, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onHomeSwitch(String data) {
                    if (Logger.isDebugEnabled()) {
                        Logger.info(TAG, 1, "onSwitchHome, result=", data);
                    }
                    JsonConverter.invokeCallback(jsCallback, data);
                }
            });
        }
    }

    /**
     * 截取头像
     */
    @JSMethod
    public void screenshotHead(String paramStr, final JSCallback jsCallback) {
        // Renders an avatar head to a temporary PNG, uploads it, and answers {"ret": 0, "url":
        // ...}. Only non-zero width and height are accepted. A failed render, a failed upload or a
        // parse error answers ret 1.
        Logger.info(TAG, 1, "[weexcall screenshotHead] jsCallback=", jsCallback);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[screenshotHead] isUnityPlayerRemoved");
            return;
        }
        if (jsCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "[screenshotHead] paramStr null");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(paramStr);
            String uid = jObj.optString("uid");
            int width = jObj.optInt("width");
            int height = jObj.optInt("height");
            if (width == 0 || height == 0) {
                Logger.error(TAG, 1, "[screenshotHead] invalid paramStr");
                callbackToJs(false, jsCallback);
                return;
            }
            if (mUnityPlayer != null) {
                // Each capture gets a time-stamped name inside the temp "screenshots" folder. That
                // folder is deleted once the upload completes.
                final File cacheDir = FileUtils.getTempFile(BaseApplication.getContext(), "screenshots");
                final File file = new File(cacheDir, System.currentTimeMillis() + "_head.png");
                String filePath = file.getAbsolutePath();
                mUnityPlayer.screenShotHead(uid, width, height, filePath, new CmShowUnityPlayer.UnityCallback() {
                    // The filePath reported here shadows the local one and is the key later used
                    // to look up the uploaded url.
                    @Override
                    public void onIconCreated(boolean result, String filePath) {
                        Logger.info(TAG, 1, "screenshotHead from weex, filePath=", filePath);
                        if (!result) {
                            callbackToJs(false, jsCallback);
                            return;
                        }
                        List<String> fileList = new ArrayList<>();
                        fileList.add(filePath);
                        PublishRequest request = new PublishRequest();
                        // Asks for two retries and a non-resumable upload for this single small
                        // file.
                        request.retryCount = 2;
                        request.filePaths = fileList;
                        request.cmd = "cmshowar_cos_auth.apply_upload_file";
                        request.resumable = false;
                        Logger.debug(TAG, 1, "[onScreenShotHead] start path:=" + filePath);
                        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, new PublishListener() {
                            @Override
                            public void onPublishProgress(int requestID, String filePath, int singlePercent, long totalPercent) {

                            }

                            @Override
                            public void onPublishComplete(int requestID, PublishResult result) {
                                if (Logger.isDebugEnabled()) {
                                    Logger.info(TAG, 2, "[onScreenShotHead] 上传头像结果 : " + result.code);
                                    Logger.info(TAG, 2, "[onScreenShotHead] 上传头像Url : " + result.urls.toString());
                                }
                                // Temp files are removed before the destroyed check, so they are
                                // cleaned up even when the page is already gone.
                                FileUtils.deleteRecursively(cacheDir.getAbsolutePath());
                                // A destroyed component gets no callback, so script is not
                                // answered after teardown.
                                if (isDestoryed()) {
                                    return;
                                }
                                // result.urls is keyed by local path. A zero code returns the url
                                // for the rendered file.
                                if (result.code == 0) {
                                    String url = result.urls.get(filePath);
                                    Map<String, Object> resultData = new HashMap<>();
                                    resultData.put("ret", 0);
                                    resultData.put("url", url);
                                    jsCallback.invoke(resultData);
                                } else {
                                    callbackToJs(false, jsCallback);
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, new Object[0]);
            callbackToJs(false, jsCallback);
        }
    }

    @JSMethod
    public void stopAnimation(String paramStr, final JSCallback jsCallback) {
        // Stops the named avatar's animation. A missing "uid" is sent as an empty string. The
        // engine's boolean reply maps to ret 0 or 1.
        Logger.debug(TAG, 1, "[weexcall stopAnimation] paramStr: " + paramStr);
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "[stopAnimation] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "[stopAnimation] paramStr null");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            final String uid = jsonObject.optString("uid");
            if (mUnityPlayer != null) {
                mUnityPlayer.stopAnimation(uid, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onStopAnimation(boolean result) {
                        callbackToJs(result, jsCallback);
                    }
                });
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, new Object[0]);
            callbackToJs(false, jsCallback);
        }
    }

    /**
     * Replays the stored mode type on resume. Through modeType, this also re-sends the page-appear
     * notice and "Base_ChangeModel".
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "onActivityResume");
        }
        if (!TextUtils.isEmpty(mModeType)) {
            modeType(mModeType);
        }
    }

    /**
     * Drops the queued avatar init so it cannot run after teardown. It unregisters from EventBus
     * before the parent teardown.
     */
    @Override
    public void destroy() {
        Logger.info(TAG, 1, "destroy");
        mDelayInitMsg = null;
        EventBus.getDefault().unregister(this);
        super.destroy();
    }

    /**
     * Receives StateFlag posts from EventBus. State 1 is only logged, and every other state is
     * ignored.
     */
    @Subscribe
    public void onUnityEvent(StateFlag stateFlag) {
        if (stateFlag == null) {
            return;
        }
        switch (stateFlag.state) {
            case 1:
                Logger.info(TAG, 1, "onUnityEvent UNITYEVENT_ENGINE_AWAKE");
                break;
            default:
                break;
        }
    }

    /**
     * Draws a logo, a QR code and a caption onto a mutable screenshot in place. It returns true
     * once all three are drawn. Any exception returns false, and the bitmap may then be partly
     * drawn in memory only.
     */
    private boolean composeQRCode(Bitmap bitmap, String qrContent) {
        try {
            // Every size below is scaled by width/1334. For example, a 2668-pixel-wide capture
            // gives 2.0, and a 667-pixel-wide one gives 0.5.
            float startRate = bitmap.getWidth() / (float) 1334;
            Canvas canvas = new Canvas(bitmap);
            Bitmap sLogoBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.logo_watermark);
            int dx = (int) (sLogoBitmap.getWidth() * startRate);
            int dy = (int) (sLogoBitmap.getHeight() * startRate);
            canvas.save();
            // Moves the origin up by the scaled logo height, so the logo's bottom-left corner sits
            // at the image's bottom-left corner.
            canvas.translate(0, bitmap.getHeight() - dy);
            Rect srcRect = null;
            RectF dstRect = new RectF(0, 0, dx, dy);
            canvas.drawBitmap(sLogoBitmap, srcRect, dstRect, null);
            canvas.restore();

            // After the restore the origin is back at the top-left. This moves it to the
            // bottom-right corner, and the next step pulls it in by the scaled margins.
            canvas.translate(canvas.getWidth(), canvas.getHeight());
            canvas.translate(-DisplayUtil.dpToPx(getContext(), 12.0F) * startRate, -DisplayUtil.dpToPx(getContext(), 15.0F) * startRate);

            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            int qrSize = (int) (getContext().getResources().getDimension(R.dimen.qrcode_size) * startRate);
            Bitmap qrBitmap = QrCodeUtil.createQrBitmap(qrContent, qrSize, qrSize, false);
            int padding = (int) (DisplayUtil.dpToPx(getContext(), 2.5f) * startRate);
            // The white backing square is the QR size plus padding on both sides, so the code sits
            // inset by one padding on each edge.
            int whiteRectSize = qrSize + padding * 2;
            int radius = (int) (DisplayUtil.dpToPx(getContext(), 3.0F) * startRate);
            // Moves the origin to the square's top-left, so the square's bottom-right lands on the
            // margin point.
            canvas.translate(-whiteRectSize, -whiteRectSize);
            canvas.drawRoundRect(new RectF(0, 0, whiteRectSize, whiteRectSize), radius, radius, paint);
            canvas.save();
            canvas.translate(padding, padding);
            canvas.drawBitmap(qrBitmap, srcRect, new RectF(0, 0, qrSize, qrSize), null);
            canvas.restore();
            // Moves the origin 7dp (scaled) left of the square and down to its bottom edge. This
            // becomes the caption's bottom-right anchor.
            canvas.translate(-DisplayUtil.dpToPx(getContext(), 7.0F) * startRate, whiteRectSize);

            paint.setTextSize(DisplayUtil.spToPx(getContext(), 10 * startRate));
            String str_tips = getContext().getResources().getString(R.string.scan_qr_code);
            // The layout is 1000 pixels wide with opposite alignment, so the text hugs the right
            // edge of that block.
            StaticLayout tmpLayout_tips = new StaticLayout(str_tips, paint, 1000, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
            // Shifting by the layout's full width and height puts the caption block's bottom-right
            // at the anchor, to the left of the QR square.
            canvas.translate(-tmpLayout_tips.getWidth(), -tmpLayout_tips.getHeight());
            tmpLayout_tips.draw(canvas);

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds a mood board for the uid asynchronously. When a non-empty path comes back, it
     * dispatches "UnderEntranceChange" with entrance "MoodBoard", the uid, and the path. An empty
     * path dispatches nothing.
     */
    private void setLastMoodPath(final String uid) {
        MoodBoardHandler.generateBoard(uid, new MoodBoardHandler.BoardCallback() {
            @Override
            public void onBoardReady(String moodBoardPath, boolean isWorthy) {
                if (!TextUtils.isEmpty(moodBoardPath)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("entrance", "MoodBoard");
                        params.put("uid", uid);
                        JSONObject param = new JSONObject();
                        param.put("moodPath", moodBoardPath);
                        // isWorthy true selects "center" alignment. Otherwise the board gets
                        // "default".
                        if (isWorthy) {
                            param.put("alignment", "center");
                        } else {
                            param.put("alignment", "default");
                        }
                        params.put("param", param);
                        if (Logger.isDebugEnabled()) {
                            Logger.info(TAG, 2, "setLastMoodPath, uid=", uid, ", moodPath=", moodBoardPath, ", isCenter=", isWorthy);
                        }
                        FollowStateManager.getInstance().dispatchEvent("UnderEntranceChange", params);
                    } catch (JSONException e) {
                        Logger.exception(TAG, 1, e, new Object[0]);
                    }
                }
            }
        });
    }

    /**
     * Returns null until initComponentHostView has run.
     */
    public FrameLayout getContent() {
        return mContent;
    }

    /**
     * Binds the player to the current instance id and notifies the engine with "PageViewAppear"
     * for that id. It then marks the Weex instance as appeared. modeType calls it only after its
     * own player null check.
     */
    public void notifyAppear() {
        // Requires mUnityPlayer to be non-null and the instance to be a WeexInstance.
        mUnityPlayer.setPageId(getInstance().getInstanceId());
        mUnityPlayer.notifyPageState("PageViewAppear", getInstance().getInstanceId());
        ((WeexInstance) getInstance()).setAppeared(true);
    }
}
