/*
 * Bridges Weex JavaScript calls to the engine player view, covering avatars, rooms, camera
 * controls, animations, screenshots and face or head uploads. Each exposed method parses a JSON
 * string argument, bails out when the player view has left the container, forwards the request to
 * mUnityPlayer with an anonymous UnityCallback, and answers through a JSCallback, usually as a map
 * whose "ret" key holds the result. mUnityPlayer is fetched lazily from the host context through
 * UnityHost and can be replaced by refreshAvatar, while mSemblanceView supplies the view that
 * hosts both the player and the shape overlay. mModeType remembers the last mode so refreshAvatar
 * can reapply it after clearing the engine. Several methods that skip checkUnityPlayer do nothing,
 * not even a callback, when mUnityPlayer is still null, so initModule normally runs first.
 */
package com.tencent.weex.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.event.FollowStateManager;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.photo.ShapeWindowView;
import com.tencent.kapu.feeds.MoodBoardHandler;
import com.tencent.kapu.fragment.UnityHost;
import com.tencent.kapu.trace.TraceManager;
import com.tencent.kapu.utils.PerfTimer;
import com.tencent.kapu.utils.ReportUtils.TimedReporter;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.CmShowUnityPlayer.UnityCallback;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.DisplayUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.QrCodeUtil;
import com.tencent.weex.JsonConverter;
import com.tencent.weex.WeexInstance;
import com.tencent.weex.components.SemblanceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityModule extends BaseModule
{
    /**
     * SemblanceView component found by the ref "SemblanceView"; its content view is the parent of
     * the player container and of mShapeLayer, and its layout size drives the overlay and
     * region-screenshot geometry.
     */
    private SemblanceView mSemblanceView;
    /**
     * Engine player shared by every call in this module; obtained from the host context, which is
     * cast to UnityHost, and swapped for a newly created player in refreshAvatar when the old one
     * is no longer in the container.
     */
    CmShowUnityPlayer mUnityPlayer;
    /**
     * Last value given to setModeType; kept even when no player exists yet so refreshAvatar can
     * resend it after clearEngine.
     */
    private String mModeType;
    /**
     * Circular-window overlay built on the first showShapeLayer call; while it is visible,
     * screenshot captures only the square around it instead of the full view.
     */
    private ShapeWindowView mShapeLayer;

    /**
     * Casts the instance context to UnityHost, so a host of any other type ends in
     * ClassCastException. When the host has no player yet, -10003 is sent to JS and SemblanceView
     * is not looked up; on success nothing is sent back at all.
     */
    @JSMethod(uiThread = true)
    public void initModule(JSCallback jsCallback)
    {
        if (mUnityPlayer == null)
        {
            mUnityPlayer = ((UnityHost) mWXSDKInstance.getContext()).getUnityPlayer();
            if (mUnityPlayer == null)
            {
                callbackToJs(-10003, jsCallback);
                return;
            }
        }
        mSemblanceView = (SemblanceView) findComponent("SemblanceView");
    }

    /**
     * Same lazy fetch as initModule, returning false after sending -10003, so callers can return
     * at once; with a null jsCallback the failure stays silent because callbackToJs ignores null.
     */
    private boolean checkUnityPlayer(JSCallback jsCallback) {
        if (mUnityPlayer == null)
        {
            mUnityPlayer = ((UnityHost) mWXSDKInstance.getContext()).getUnityPlayer();
            if (mUnityPlayer == null)
            {
                callbackToJs(-10003, jsCallback);
                return false;
            }
        }
        return true;
    }

    /**
     * Retries the component lookup only while the field is null and gives no callback on failure;
     * showShapeLayer simply does nothing in that case.
     */
    private boolean checkSemblanceView() {
        if (mSemblanceView == null) {
            mSemblanceView = (SemblanceView) findComponent("SemblanceView");
            if (mSemblanceView == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * initAvatar
     *
     * @param paramStr params lists as follow
     *                 uid String
     *                 roleId int
     *                 dressIds     JSONArray
     *                 faceDataUrl String
     */
    @JSMethod(uiThread = true)
    public void initAvatar(String paramStr, final JSCallback jsCallback)
    {
        // The player check runs before the empty-input check, so with no player JS gets -10003
        // even for an empty paramStr; after a removed player view JS gets no answer at all.
        if (!checkUnityPlayer(jsCallback)) return;
        Logger.log(TAG, 1, "[weexCall initAvatar] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[initAvatar] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            Logger.error(TAG, 1, "[initAvatar] paramStr null");
            callbackToJs(-10001, jsCallback);
            return;
        }

        try
        {
            JSONObject paramsJson = new JSONObject(paramStr);
            // uid, roleId and dressIds must all be present; a dressIds value that is not an array
            // makes optJSONArray return null, so length() throws and the catch answers -10001.
            if (!paramsJson.has("uid") || !paramsJson.has("roleId") || !paramsJson.has("dressIds"))
            {
                Logger.error(TAG, 1, "[initAvatar] invalid paramStr");
                callbackToJs(-10001, jsCallback);
                return;
            }

            final String uid = paramsJson.optString("uid");
            String extendString = paramsJson.optString("extendString");
            int roleId = paramsJson.optInt("roleId");
            JSONArray dressIds = paramsJson.optJSONArray("dressIds");
            int dressLength = dressIds.length();
            // An empty dressIds array leaves dressIdsArray null, so the player receives null
            // rather than a zero-length array; [3, 7] becomes int[]{3, 7}, and a non-integer entry
            // makes getInt throw into the catch.
            int[] dressIdsArray = null;
            if (dressLength > 0)
            {
                dressIdsArray = new int[dressLength];
                for (int i = 0; i < dressLength; i++)
                {
                    dressIdsArray[i] = dressIds.getInt(i);
                }
            }

            String faceDataUrl = paramsJson.optString("faceDataUrl");

            // 获取自定义服饰信息
            JSONArray diyDressArray = paramsJson.optJSONArray("diyDress");
            // Each diyDress entry {id, url} becomes one map entry keyed by id; a repeated id keeps
            // the last url, and an entry without id is stored under 0 because optInt defaults to
            // 0.
            Map<Integer, String> diyMap = new HashMap<>();
            if (diyDressArray != null && diyDressArray.length() > 0)
            {
                int diyLength = diyDressArray.length();
                for (int i = 0; i < diyLength; i++)
                {
                    JSONObject diyDressObj = diyDressArray.getJSONObject(i);
                    diyMap.put(diyDressObj.optInt("id"), diyDressObj.optString("url"));
                }
            }
            
            // Optional; optString yields an empty string when modeType is absent, and that empty
            // string is what the player receives.
            String modeType = paramsJson.optString("modeType");

            if (mUnityPlayer != null)
            {
                // PerfTimer and TraceManager are started here and stopped in onAvatarInit, so they
                // bracket the whole asynchronous avatar load rather than just the call.
                PerfTimer.start("InitAvatar");
                TraceManager.getInstance().onInitAvatarStart();
                mUnityPlayer.initAvatarWithDiy(uid, roleId, dressIdsArray, faceDataUrl, modeType, extendString, diyMap, new UnityCallback() {
                    @Override
                    public void onAvatarInit(int ret) {
                        PerfTimer.stop("InitAvatar");
                        TraceManager.getInstance().onInitAvatarEnd();
                        Logger.info(TAG, 1, "[unity_callback initAvatar], ret: " + ret);
                        if (jsCallback != null)
                        {
                            callbackToJs(ret, jsCallback);
                        }
                        // The suspended flag ends up true only when ret is 0; the instanceof guard
                        // skips this for a context that is not a UnityHost.
                        if (mWXSDKInstance.getContext() instanceof UnityHost)
                        {
                            ((UnityHost) mWXSDKInstance.getContext()).setSuspended(ret == 0);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Catches JSON parse errors and bad dress or diy entries from anywhere above,
            // answering -10001 once; failures inside the callback happen later and are outside
            // this try.
            Logger.error(TAG, 1, "[initAvatar] exception: ", e);
            callbackToJs(-10001, jsCallback);
        }
    }

	/* paramStr下参数列表如下

    uid String

    roomData          JSONObject   房间相关数据
            scenes          JSONArray
                    gameObject  JSONArray
                                id          int
	* */
    @JSMethod()
    public void initRoom(String paramStr, final JSCallback jsCallback)
    {
        // As in initAvatar, a missing player answers -10003 before the removal and empty-input
        // checks run.
        if (!checkUnityPlayer(jsCallback)) return;
        Logger.info(TAG, 2, "[weexCall initRoom] paramStr :" + paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "initRoom isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(-10001, jsCallback);
            Logger.error(TAG, 1, "initRoom paramStr isEmpty");
            return;
        }
        try
        {
            // Only roomData is required; uid falls back to an empty string, and the whole
            // paramJson, not just roomData, is handed to the player.
            JSONObject paramJson = new JSONObject(paramStr);
            final String uid = paramJson.optString("uid");
            final JSONObject roomData = paramJson.optJSONObject("roomData");

            // 收集家园场景中各 gameObject 的 id
            final Set<Integer> animationIds = new HashSet<>();
            if (roomData == null)
            {
                callbackToJs(-10001, jsCallback);
                Logger.error(TAG, 1, "initRoom roomData isEmpty");
                return;
            }
            // Collects every scenes[i].gameObject[j].id into a set, so repeats collapse: scenes
            // with ids {5, 9} and {9} give {5, 9}. Non-object gameObject entries are skipped, an
            // entry without id adds 0, and a non-object scene makes getJSONObject throw into the
            // catch (-10001).
            JSONArray scenes = roomData.optJSONArray("scenes");
            if (scenes != null && scenes.length() > 0)
            {
                int sceneLen = scenes.length();
                for (int i = 0; i < sceneLen; i++)
                {
                    JSONObject sceneJson = scenes.getJSONObject(i);
                    if (sceneJson != null)
                    {
                        JSONArray gameObjects = sceneJson.optJSONArray("gameObject");
                        if (gameObjects != null && gameObjects.length() > 0)
                        {
                            int gameObjectsLen = gameObjects.length();
                            for (int j = 0; j < gameObjectsLen; j++)
                            {
                                JSONObject gameObjectJson = gameObjects.optJSONObject(j);
                                if (gameObjectJson != null)
                                {
                                    animationIds.add(gameObjectJson.optInt("id"));
                                }
                            }
                        }
                    }
                }
            }

            if (mUnityPlayer != null)
            {
                PerfTimer.start("ImportRoom");
                TraceManager.getInstance().startLoadTrace();
                // The reporter carries the raw paramStr and is stopped only on the first import
                // callback, alongside PerfTimer and the load trace.
                final TimedReporter reporter = new TimedReporter("unity", null, "loadRoom", paramStr);
                mUnityPlayer.initRoom(uid, animationIds, paramJson, reporter, new UnityCallback(){
                    boolean isCallback = false;             //防止多次回调

                    @Override
                    public void onRoomImported(int ret) {
                        super.onRoomImported(ret);
                        Logger.error(TAG, 1, "[unity_callback initRoom] ret: " + ret + " mIsCallback:" + isCallback);

                        // Every successful callback, not only the first, regenerates the mood
                        // board and rechecks the photo frame; only the reporting below is guarded
                        // by isCallback.
                        if (ret == 0)
                        {
                            setLastMoodPath(uid);
                            if (mUnityPlayer != null)
                            {
                                mUnityPlayer.checkPhotoFrame(paramJson);
                            }
                        }

                        // The first callback alone stops the timers and answers JS, so a repeated
                        // import result neither stops the reporter twice nor calls JS again; the
                        // host's muted flag follows ret == 0 from that first result.
                        if (!isCallback)
                        {
                            isCallback = true;
                            PerfTimer.stop("ImportRoom");
                            TraceManager.getInstance().stopLoadTrace();
                            reporter.stop();
                            callbackToJs(ret, jsCallback);
                            if (mWXSDKInstance.getContext() instanceof UnityHost)
                            {
                                ((UnityHost) mWXSDKInstance.getContext()).setMuted(ret == 0);
                            }
                        }
                    }
                });
            }
            else
            {
                callbackToJs(-10003, jsCallback);
            }
        }
        catch (Exception e)
        {
            Logger.exception(TAG, 1, e);
            callbackToJs(-10001, jsCallback);
        }
    }

    @JSMethod()
    public void refreshAvatar(final JSCallback jsCallback)
    {
        // Unlike the other entry points, this one logs when the player cannot be obtained; the
        // -10003 answer itself comes from checkUnityPlayer.
        if (!checkUnityPlayer(jsCallback)) {
            Logger.error(TAG, 1, "refreshAvatar unity not ready");
            return;
        }
        boolean removed = false;
        // Removal here means the hosting fragment is being removed; when the instance is not a
        // WeexInstance or has no host fragment, removed stays false and the refresh goes ahead.
        if (mWXSDKInstance instanceof WeexInstance && ((WeexInstance) mWXSDKInstance).getHostFragment() != null) {
            removed = ((WeexInstance) mWXSDKInstance).getHostFragment().isRemoving();
        }
        Logger.info(TAG, 1, "[weexcall refreshAvatar] isFragmentRemoved:" + removed);
        if (removed) {
            return;
        }

        // Looks the component up afresh instead of trusting mSemblanceView. When it is gone, the
        // engine is still cleared and the stored mode reapplied so the player is left in a known
        // state, and JS gets -10004.
        SemblanceView semblanceView = (SemblanceView) findComponent("SemblanceView");
        if (semblanceView == null)
        {
            Logger.error(TAG, 1, "refreshAvatar but SemblanceView is null");
            mUnityPlayer.clearEngine();
            if (!TextUtils.isEmpty(mModeType))
                setModeType(mModeType);
            callbackToJs(-10004, jsCallback);
            return;
        }

        // notifyAppear runs before the player may be recreated below, so the page id and appear
        // event go to the current mUnityPlayer.
        notifyAppear();

        // If the player view has left the Weex container, a new player is created inside the
        // SemblanceView content and replaces mUnityPlayer; otherwise the existing player is
        // re-attached to that content, which must be a ViewGroup for the cast to succeed.
        if (isUnityPlayerRemoved())
        {
            mUnityPlayer = ((UnityHost)mWXSDKInstance.getContext()).createUnityPlayer(semblanceView.getContent());
        }
        else
        {
            ((UnityHost)mWXSDKInstance.getContext()).attachContainer((ViewGroup) semblanceView.getContent());
        }

        // Clearing and then resending mModeType keeps the page's mode across a refresh; the final
        // callback reports ret 0.
        mUnityPlayer.clearEngine();
        if (!TextUtils.isEmpty(mModeType))
            setModeType(mModeType);
        callbackToJs(true, jsCallback);
    }

    @JSMethod()
    public void setModeType(String modeType)
    {
        // mModeType is stored before anything else, so the value survives even when no player
        // exists yet or the message below throws.
        if (Logger.isDebugEnabled())
        {
            Logger.info(TAG, 2, "WXComponentProp modeType :" + modeType + " semblanceView:" + this);
        }

        mModeType = modeType;

        try
        {
            // The engine receives {"model": modeType, "pageId": instance id} as Base_ChangeModel
            // without a reply callback; the player's own setModeType is called first.
            JSONObject modeJson = new JSONObject();
            modeJson.put("model", modeType);
            modeJson.put("pageId", mWXSDKInstance.getInstanceId());
            if (mUnityPlayer != null)
            {
                notifyAppear();
                mUnityPlayer.setModeType(modeType);
                mUnityPlayer.sendMessageToUnityWithCallback("Base_ChangeModel", modeJson, null);
            }

            // The overlay turns white only for the mode "faceResult", compared ignoring case, and
            // only when showShapeLayer has already built it.
            if (mShapeLayer != null && "faceResult".equalsIgnoreCase(mModeType)) {
                mShapeLayer.setOcclusionColor(Color.WHITE);
            }
        }
        catch (Throwable e)
        {
            // Any throwable, including one from notifyAppear, is only logged; this method has no
            // callback to report through.
            Logger.info(TAG, 1, "WXComponentProp modeType e:" + e.getMessage());
        }
    }

    /**
     * Maps true to ret 0 and false to ret 1 in a one-key map; a null callback is ignored, which
     * lets callers pass optional callbacks without checking.
     */
    private void callbackToJs(boolean result, JSCallback jsCallback)
    {
        if (jsCallback == null) return;

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("ret", result ? 0 : 1);
        jsCallback.invoke(resultMap);
        Logger.debug(TAG, 1, "callbackToJs result:" + result + " jsCallback:" + jsCallback);
    }

    /**
     * Passes the engine's or module's code through unchanged, so JS sees values such as 0 or
     * -10001 as they are.
     */
    private void callbackToJs(int ret, JSCallback jsCallback)
    {
        if (jsCallback == null) return;

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("ret", ret);
        jsCallback.invoke(resultMap);
        Logger.debug(TAG, 1, "callbackToJs result:" + ret + " jsCallback:" + jsCallback);
    }

    /**
     * Reports removal only when getContainerView() returns non-null and no view with id
     * cmshowunityplayer is found in it. A null container view counts as not removed, so callers
     * proceed.
     */
    protected boolean isUnityPlayerRemoved()
    {
        return mWXSDKInstance.getContainerView() != null
                && mWXSDKInstance.getContainerView().findViewById(R.id.cmshowunityplayer) == null;
    }

    /**
     * Runs after a successful room import. When MoodBoardHandler reports a non-empty path, a
     * "UnderEntranceChange" event is dispatched with {entrance: "MoodBoard", uid, param:
     * {moodPath, alignment}}, where alignment is "center" when isCenter is true and "default"
     * otherwise; an empty path dispatches nothing.
     */
    private void setLastMoodPath(final String uid)
    {
        MoodBoardHandler.generateBoard(uid, new MoodBoardHandler.BoardCallback() {
            @Override
            public void onBoardReady(final String moodPath, final boolean isCenter) {
                if (!TextUtils.isEmpty(moodPath))
                {
                    JSONObject object = new JSONObject();
                    try
                    {
                        object.put("entrance", "MoodBoard");
                        object.put("uid", uid);
                        JSONObject param = new JSONObject();
                        param.put("moodPath", moodPath);
                        if (isCenter)
                        {
                            param.put("alignment", "center");
                        }
                        else
                        {
                            param.put("alignment", "default");
                        }
                        object.put("param", param);
                        if (Logger.isDebugEnabled())
                        {
                            Logger.log(TAG, 2, "setLastMoodPath, uid=", uid, ", moodPath=", moodPath, ", isCenter=", isCenter);
                        }
                        FollowStateManager.getInstance().dispatchEvent("UnderEntranceChange", object);
                    }
                    catch (JSONException e)
                    {
                        Logger.exception(TAG, 1, e);
                    }
                }
            }
        });
    }

    @JSMethod
    public void daCall(final String paramStr, final JSCallback jsCallback)
    {
        // No player or callback checks happen here; empty input returns silently, and a null
        // mUnityPlayer below skips the request without answering.
        Logger.log(TAG, 1, "[weexCall paramStr] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (TextUtils.isEmpty(paramStr))
        {
            return;
        }
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[daCall] isUnityPlayerRemoved");
            return;
        }
        try
        {
            JSONObject paramJson = new JSONObject(paramStr);
            // action becomes the message type, 0 when absent; role must be an array, and the
            // boolean passed on is true only when role holds more than one entry.
            int messageType = paramJson.optInt("action");
            JSONArray connect = paramJson.optJSONArray("role");
            if(null!=connect){
                if (mUnityPlayer != null) {
                    mUnityPlayer.playActionWithData(messageType, connect.length() > 1, paramJson, new UnityCallback(){
                        @Override
                        public void onActionResult(String data) {
                            super.onActionResult(data);
                            Logger.info(TAG, 1, "[daCall onCommonCallBack], msg: " + data);
                            if (jsCallback != null)
                            {
                                // The engine's reply string is turned into a JS value by
                                // JsonConverter.toJsResult before being passed to the callback,
                                // instead of the usual ret map.
                                jsCallback.invoke(JsonConverter.toJsResult(data));
                            }
                        }
                    });
                }
            }else{
                InputMethodUtil.logError("daCall role==null");
            }
        }
        catch (Exception e)
        {
            Logger.exception(TAG, 1, e);
        }
    }

    @JSMethod()
    public void removeAvatar(final String paramStr, final JSCallback jsCallback)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.info(TAG, 2, "removeAvatar paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "removeAvatar isUnityPlayerRemoved");
            return;
        }
        // Both the raw parameter string and a callback are required; otherwise the call is only
        // logged, since the reply could not be delivered anyway.
        if (TextUtils.isEmpty(paramStr) || jsCallback == null)
        {
            Logger.error(TAG, 1, "removeAvatar params error");
            return;
        }
        if (mUnityPlayer != null) {
            // paramStr is sent unparsed; onCommand forwards only the command named
            // "CmMsg.SkeletonAnimation_Remove", and any other command reaching this callback is
            // ignored.
            mUnityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_Remove", paramStr, new UnityCallback(){
                @Override
                public void onCommand(String cmd, String msg) {
                    if ("CmMsg.SkeletonAnimation_Remove".equals(cmd)) {
                        JsonConverter.invokeCallback(jsCallback, msg);
                        Logger.log(TAG, 1, "[onCommonUnityCallback] remove avatar, result=", msg);
                    }
                }
            });
        }
    }
/*
交换装备协议。

协议的json格式中字段解释：
type:1               1表征替换表情，其他值表征替换装备
uid                  人物id
dressIds             装备或表情id列表
* */
    @JSMethod
    public void changeAvatarComponent(String paramStr, final JSCallback jsCallback)
    {
        Logger.log(TAG, 1, "[changeAvatarComponent] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[changeAvatarComponent] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) )
        {
            // Empty input answers ret 1, but missing uid or dressIds below returns with no answer
            // at all.
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "[changeAvatarComponent] paramStr null");
            return;
        }

        try
        {
            JSONObject paramJson = new JSONObject(paramStr);
            if (!paramJson.has("uid") || !paramJson.has("dressIds"))
            {
                Logger.error(TAG, 1, "[changeAvatarComponent] invalid paramStr");
                return;
            }

            final String uid = paramJson.optString("uid");
            int type =  paramJson.optInt("type");
            // type 1 replaces the expression using only the first dressIds entry; every other
            // type, including an absent one (optInt gives 0), goes to the dress-change branch.
            if (type == 1) { //   1表征替换表情
                JSONArray dressIds = paramJson.optJSONArray("dressIds");
                int dressLength = dressIds.length();
                // Integer.MIN_VALUE marks an empty array so it fails the dressId > 0 test. Any id
                // of 0 or less, for example dressIds [0, 12], returns without calling JS.
                int dressId = Integer.MIN_VALUE;
                if (dressLength > 0)
                {
                    dressId = dressIds.optInt(0);
                }

                if (dressId > 0)
                {
                    // The id must already be known to ResourceCacheManager; otherwise the method
                    // returns without a callback.
                    if (ResourceCacheManager.getInstance().getRscItem(2, dressId) == null)
                    {
                        Logger.error(TAG, 1, "[changeAvatarComponent] KapuRscItem is  null");
                        return;
                    }

                    if (mUnityPlayer != null)
                    {
                        // The whole paramJson is handed to the player, not just the first id, and
                        // the boolean result maps to ret 0 or 1.
                        mUnityPlayer.setFaceBlendshape(uid, paramJson, true, new UnityCallback(){
                            @Override
                            public void onBlendshapeSet(boolean result) {
                                Logger.log(TAG, 1,"[changeAvatarComponent] setFaceBlendshape, result=", result);
                                if (jsCallback != null)
                                {
                                    callbackToJs(result, jsCallback);
                                }
                            }
                        });
                    }
                }
            } else { // 替换装备
                // Same parsing as initAvatar: an empty array leaves dressIdsArray null, getInt
                // throws on non-integers, and diyDress becomes an id-to-url map where a repeated
                // id keeps the last url.
                JSONArray dressIds = paramJson.optJSONArray("dressIds");
                int dressLength = dressIds.length();
                int[] dressIdsArray = null;
                if (dressLength > 0)
                {
                    dressIdsArray = new int[dressLength];
                    for (int i = 0; i < dressLength; i++)
                    {
                        dressIdsArray[i] = dressIds.getInt(i);
                    }
                }

                // 获取自定义服饰信息
                JSONArray diyDressArray = paramJson.optJSONArray("diyDress");
                Map<Integer, String> diyMap = new HashMap<>();
                if (diyDressArray != null && diyDressArray.length() > 0) {
                    int diyLength = diyDressArray.length();
                    for (int i = 0; i < diyLength; i++) {
                        JSONObject diyDressObj = diyDressArray.getJSONObject(i);
                        diyMap.put(diyDressObj.optInt("id"), diyDressObj.optString("url"));
                    }
                }

                if (mUnityPlayer != null)
                {
                    // The reporter wraps only the dress change and is stopped in onSkeletonChanged
                    // before JS hears the result.
                    final TimedReporter reporter = new TimedReporter("unity"
                            , null, "changeComponent", paramStr);
                    mUnityPlayer.changeDress(uid, dressIdsArray, diyMap, reporter, new UnityCallback() {
                        @Override
                        public void onSkeletonChanged(boolean result) {
                            reporter.stop();
                            Logger.log(TAG, 1, "[changeAvatarComponent] changeDress, result=", result);
                            if (jsCallback != null)
                            {
                                callbackToJs(result, jsCallback);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[changeAvatarComponent] exception=", e);
            // Parse or entry errors from either branch answer ret 1 through callbackToJs, which
            // ignores a null callback.
            callbackToJs(false, jsCallback);
        }
    }
/*
	脱掉装备
* */
    @JSMethod
    public void removeAvatarComponent(String paramStr, final JSCallback jsCallback)
    {
        Logger.log(TAG, 1, "removeAvatarComponent paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "removeAvatarComponent isUnityPlayerRemoved");
            return;
        }
        // Both the raw parameter string and a callback are required; the string is sent unparsed
        // as SkeletonAnimation_RemoveAccessory.
        if (TextUtils.isEmpty(paramStr) || jsCallback == null)
        {
            Logger.error(TAG, 1, "removeAvatarComponent params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_RemoveAccessory", paramStr, new UnityCallback(){
                @Override
                public void onCommand(String cmd, String msg) {
                    if ("CmMsg.SkeletonAnimation_Remove".equals(cmd)) {
                        JsonConverter.invokeCallback(jsCallback, msg);
                        Logger.log(TAG, 1, "[removeAvatarComponent] onCommonUnityCallback, result=", msg);
                    }
                }
            });
        }
    }

    @JSMethod
    public void playAction(String paramStr, final JSCallback startCallback, final JSCallback endCallback)
    {
        Logger.log(TAG, 1, "[playAction] paramStr=", paramStr, ", startCallback=", startCallback, ", endCallback=", endCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[playAction] isUnityPlayerRemoved");
            return;
        }
        // Every validation failure is reported on startCallback only; endCallback is reached
        // solely through onAnimationComplete.
        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(false, startCallback);
            Logger.error(TAG, 1, "[playAction] paramStr null");
            return;
        }

        try
        {
            JSONObject paramJson = new JSONObject(paramStr);
            // uid and actionId must be present; actionId is read with optInt, so a non-numeric
            // value becomes 0 instead of failing.
            if (!paramJson.has("uid") || !paramJson.has("actionId"))
            {
                Logger.error(TAG, 1, "[playAction] invalid paramStr");
                callbackToJs(false, startCallback);
                return;
            }

            String uid = paramJson.optString("uid");
            int actionId = paramJson.optInt("actionId");

            if (mUnityPlayer != null)
            {
                // One callback object serves both phases: onAnimationStart answers startCallback
                // and onAnimationComplete answers endCallback, each with ret 0 or 1.
                mUnityPlayer.playActionForAvatar(uid, actionId, new UnityCallback() {
                    @Override
                    public void onAnimationStart(boolean result) {
                        Logger.log(TAG, 1,"[playAction] onAnimationStart, result=", result);
                        if (startCallback != null)
                        {
                            callbackToJs(result, startCallback);
                        }
                    }

                    @Override
                    public void onAnimationComplete(boolean result) {
                        Logger.log(TAG, 1,"[playAction] onAnimationEnd, result=", result);
                        if (endCallback != null)
                        {
                            callbackToJs(result, endCallback);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[playAction] exception=", e);
            callbackToJs(false, startCallback);
        }
    }
/*
房间截图
* */
    @JSMethod()
    public void roomScreenShot(final JSCallback jsCallback)
    {
        Logger.log(TAG, 1, "[weexcall roomScreenShot] jsCallback=", jsCallback);
        // Checks run in the order removed view, missing callback, then player; only the last one
        // answers JS, with -10003.
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[saveFace] isUnityPlayerRemoved");
            return;
        }
        if (jsCallback == null)
        {
            Logger.error(TAG, 1, "[saveFace] invalid param");
            return;
        }
        if (!checkUnityPlayer(jsCallback)) return;
        // The answer holds only filePath, with no ret key, so JS has to judge success from the
        // path itself.
        mUnityPlayer.roomScreenShot(new UnityCallback() {
            @Override
            public void onScreenShot(String filePath) {
                Logger.log(TAG, 1,"screenshot from weex, filePath=", filePath);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("filePath", filePath);
                if (jsCallback != null)
                {
                    jsCallback.invoke(resultMap);
                }
            }
        });
    }

    @JSMethod()
    public void changeZoomType(final String paramStr)
    {
        Logger.log(TAG, 1, "[weexcall changeZoomType] paramStr=", paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[saveFace] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            Logger.error(TAG, 1, "[saveFace] invalid param");
            return;
        }
        try
        {
            // Only zoomType is read; when it is absent, optInt passes 0 to the camera.
            JSONObject paramJson = new JSONObject(paramStr);
            mUnityPlayer.cameraZoomInAndOut(paramJson.optInt("zoomType"));
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[changeZoomType] exception=", e);
        }
    }

/*
裁剪截屏
* */
    @JSMethod
    public void showShapeLayer(final boolean enable)
    {
        // Without the SemblanceView component this call silently does nothing.
        if (!checkSemblanceView()) {
            return;
        }

        // The overlay is built once, sized to the component's layout width and height, given a 128
        // dp radius converted to pixels, and brought to the front so it is drawn over the player;
        // later calls only change visibility.
        if (mShapeLayer == null) {
            mShapeLayer = new ShapeWindowView(mSemblanceView.getContext());
            mShapeLayer.setRadius(DisplayUtil.dpToPx(mSemblanceView.getContext(), 128));
            int w = (int)mSemblanceView.getLayoutWidth();
            int h = (int)mSemblanceView.getLayoutHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            mSemblanceView.getContent().addView(mShapeLayer, params);
            mShapeLayer.bringToFront();
        }
        // GONE rather than INVISIBLE, so screenshot's visibility test switches back to a full-view
        // capture as soon as the overlay is hidden.
        mShapeLayer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 截屏
     */
    @JSMethod()
    public void screenshot(final String qrContent, final JSCallback jsCallback)
    {
        Logger.log(TAG, 1, "[weexcall screenshot] jsCallback=", jsCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[screenshot] isUnityPlayerRemoved");
            return;
        }

        // With no callback there is nothing to deliver the path to, so no capture is made.
        if (jsCallback == null)
        {
            return;
        }

        if (mUnityPlayer != null)
        {
            // While the overlay is visible, the capture is a square of side 2 × radius centred in
            // the SemblanceView layout: a 1080×1920 layout with radius 384 gives width 768,
            // start_x (1080 - 768) / 2 = 156 and start_y (1920 - 768) / 2 = 576.
            if (mShapeLayer != null && mShapeLayer.getVisibility() == View.VISIBLE) {
                int parentH = (int)mSemblanceView.getLayoutHeight();
                int parentW = (int)mSemblanceView.getLayoutWidth();

                int width = mShapeLayer.getRadius() * 2;
                int height = width;

                int start_y = (parentH - height) / 2;
                int start_x = (parentW - width) / 2;
                mUnityPlayer.screenShotRegionDefault(start_x, start_y, width, height, new UnityCallback() {
                    @Override
                    public void onScreenShot(String filePath) {
                        super.onScreenShot(filePath);
                        Logger.log(TAG, 1,"screenshot from weex, filePath=", filePath);
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("filePath", filePath);
                        if (jsCallback != null)
                        {
                            jsCallback.invoke(resultMap);
                        }
                    }
                });
                // Returning here means region captures never get the QR code and watermark that
                // the full-view path can add.
                return;
            }

            // Full-view capture. When qrContent is non-empty, the file is decoded as a mutable
            // bitmap, which composeQRCode needs to draw on it through a Canvas.
            mUnityPlayer.screenShot(new UnityCallback() {
                @Override
                public void onScreenShot(String filePath) {
                    Logger.log(TAG, 1,"screenshot from weex, filePath=", filePath);
                    if (!TextUtils.isEmpty(qrContent)) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            Bitmap origin = BitmapFactory.decodeFile(filePath, options);
                            boolean res = composeQRCode(origin, qrContent);
                            // Only when compositing succeeded is a new PNG written to the
                            // screenshot directory with a millisecond timestamp name; the original
                            // file is deleted and the path swapped only if compress reports
                            // success.
                            if (res) {
                                try {
                                    String path = StoragePaths.screenShotDir + "kapu_"
                                            + System.currentTimeMillis() + ".png";
                                    File file = new File(path);
                                    file.getParentFile().mkdirs();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    boolean written = origin.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    if (written) {
                                        new File(filePath).delete();
                                        filePath = path;
                                    }
                                } catch (Throwable e) {
                                    Logger.error(TAG, 1,"screenshot composeQRCode " + e);
                                }
                            }

                        } catch (Throwable e) {
                            // Any failure, including a file that cannot be decoded, is logged, and
                            // JS then receives the original, unmodified capture path.
                            Logger.error(TAG, 1,"screenshot " + e);
                        }
                    }
                    // The callback is always invoked once with whichever path is current, with no
                    // ret key.
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("filePath", filePath);
                    if (jsCallback != null)
                    {
                        jsCallback.invoke(resultMap);
                    }
                }
            });
        }
    }
/*
	保存人脸数据
uid String 人物id
*/
    @JSMethod
    public void saveFace(String paramStr, final JSCallback jsCallback)
    {
        Logger.log(TAG, 1, "[weexcall saveFace] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[saveFace] isUnityPlayerRemoved");
            return;
        }

        // A missing callback or empty input returns silently, while a missing uid below answers
        // ret 1.
        if (jsCallback == null || TextUtils.isEmpty(paramStr))
        {
            Logger.error(TAG, 1, "[saveFace] invalid param");
            return;
        }

        // Declared final outside the try so it is assigned exactly once inside it and can still be
        // captured by the callbacks below.
        final String uid;

        try
        {
            JSONObject paramJson = new JSONObject(paramStr);
            uid = paramJson.optString("uid");
            if (TextUtils.isEmpty(uid))
            {
                Logger.error(TAG, 1,"[saveFace] invalid avatarId");
                callbackToJs(false, jsCallback);
                return;
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1,"[saveFace] exception=", e);
            callbackToJs(false, jsCallback);
            return;
        }

        if (mUnityPlayer != null) {
            final TimedReporter reporter = new TimedReporter("unity"
                    , null, "saveFace", paramStr);
            // Unlike the other reporters in this module, this one is started explicitly; it is
            // stopped as soon as the engine reports the saved face files.
            reporter.start();
            mUnityPlayer.saveCustomFace(uid, new UnityCallback(){
                @Override
                public void onFaceSaved(boolean result, final String strFaceQQPath, final String strFaceAppPath) {
                    reporter.stop();
                    Logger.log(TAG, 1,"[saveFace] onSavedCustomFace, result=", result, ", mqqPath=", strFaceQQPath, ", appPath=", strFaceAppPath);

                    // Both saved files go up in one request, strFaceQQPath first and then
                    // strFaceAppPath; with retryCount 0 a failed upload is not retried.
                    List<String> paths = new ArrayList<>();
                    paths.add(strFaceQQPath);
                    paths.add(strFaceAppPath);

                    PublishRequest request = new PublishRequest();
                    request.retryCount = 0;
                    request.filePaths = paths;
                    request.cmd = "cmshowar_cos_auth.apply_upload_file";
                    PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, new PublishListener() {
                        @Override
                        public void onPublishProgress(int requestId, String localPath, int percent, long totalPercent) {
                            if (Logger.isDebugEnabled())
                            {
                                Logger.info(TAG, 2, "[saveFace] onPublishProgress singlePercent : " + percent);
                                Logger.info(TAG, 2, "[saveFace] onPublishProgress totalPercent : " + totalPercent);
                                Logger.info(TAG, 2, "[saveFace] onPublishProgress filePath : " + localPath);
                            }
                        }

                        @Override
                        public void onPublishComplete(int requestId, PublishResult result) {
                            // A null result answers ret 1; otherwise the upload code itself
                            // becomes ret.
                            if (result == null) {
                                callbackToJs(false, jsCallback);
                                return;
                            }

                            if (Logger.isDebugEnabled())
                            {
                                Logger.info(TAG, 2, "[saveFace] 上传结果 : " + result.code);
                                Logger.info(TAG, 2, "[saveFace] 上传Url : " + result.urls.toString());
                                Logger.info(TAG, 2, "[saveFace] 上传requestId : " + requestId);
                            }

                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("ret", result.code);
                            Logger.log(TAG, 1,"[saveFace] result=", result.code + " msg:" + result.message);
                            // Only a zero code adds the URLs, looked up in result.urls by the same
                            // local paths that were uploaded, so a path missing from that map
                            // yields a null value.
                            if (result.code == 0)
                            {
                                String strFaceAppUrl = result.urls.get(strFaceAppPath);
                                String strFaceQQUrl = result.urls.get(strFaceQQPath);

                                resultMap.put("face_app_url", strFaceAppUrl);
                                resultMap.put("face_qq_url", strFaceQQUrl);
                            }
                            jsCallback.invoke(resultMap);
                        }
                    });
                }
            });
        }
    }

    @JSMethod
    public void setCameraMoveSwitch(String paramStr)
    {
        Logger.log(TAG, 1, "[weexcall setCameraMoveSwitch] paramStr=", paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[setCameraMoveSwitch] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            return;
        }

        try
        {
            // flag 1 enables camera dragging; any other value, or no flag (optInt gives 0),
            // disables it. No answer is sent.
            JSONObject paramJson = new JSONObject(paramStr);
            if (mUnityPlayer != null)
            {
                mUnityPlayer.enableDrag(paramJson.optInt("flag") == 1);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[setCameraMoveSwitch] exception=", e);
        }
    }

    @JSMethod
    public void setCameraDragType(String paramStr)
    {
        Logger.log(TAG, 1, "[setCameraDragType] paramStr=", paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[setCameraDragType] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            return;
        }

        try
        {
            // The flag is passed through as an integer without interpretation, 0 when absent.
            JSONObject paramJson = new JSONObject(paramStr);
            if (mUnityPlayer != null)
            {
                mUnityPlayer.setDragRotateFlag(paramJson.optInt("flag"));
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[setCameraDragType] exception=", e);
        }
    }

    @JSMethod
    public void setCameraZoomSwitch(String paramStr)
    {
        Logger.log(TAG, 1, "[weexcall setCameraZoomSwitch] paramStr=", paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[setCameraZoomSwitch] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            return;
        }

        try
        {
            // flag 1 enables zoom; any other value or a missing flag disables it.
            JSONObject paramJson = new JSONObject(paramStr);
            if (mUnityPlayer != null)
            {
                mUnityPlayer.enableZoom(paramJson.optInt("flag") == 1);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[setCameraZoomSwitch] exception=", e);
        }
    }

    @JSMethod
    public void needMoveToHead(String paramStr)
    {
        Logger.log(TAG, 1, "[weexcall needMoveToHead] paramStr=", paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[needMoveToHead] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            return;
        }

        try
        {
            // flag 1 asks the camera to move to the head; any other value passes false.
            JSONObject paramJson = new JSONObject(paramStr);
            if (mUnityPlayer != null)
            {
                mUnityPlayer.moveToHead(paramJson.optInt("flag") == 1);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[needMoveToHead] exception=", e);
        }
    }

    @JSMethod
    public void showPose(String paramStr, final JSCallback jsCallback)
    {
        Logger.log(TAG, 1, "[weexcall showPose] paramStr=", paramStr, ", jsCallback=", jsCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[showPose] isUnityPlayerRemoved");
            return;
        }
        // Empty input answers ret 1; a missing or empty uids array further down ends with no
        // answer.
        if (TextUtils.isEmpty(paramStr))
        {
            Logger.error(TAG, 1, "[showPose] paramStr null");
            callbackToJs(false, jsCallback);
            return;
        }

        try
        {
            JSONObject paramJson = new JSONObject(paramStr);
            // templateId falls back to 0 when absent; it is captured for the template import that
            // runs after all avatars load.
            final int templateId = paramJson.optInt("templateId");

            JSONArray uids = paramJson.optJSONArray("uids");
            if (uids != null && uids.length() > 0)
            {
                final int uidLength = uids.length();
                final String[] uidsArray = new String[uidLength];
                // Counts avatar-init callbacks across all avatars. When the count reaches
                // uidLength the template is imported once with every uid: for three avatars, the
                // third onAvatarInit triggers importTemplate whatever the individual results or
                // their order.
                final AtomicInteger doneCount = new AtomicInteger();
                for (int i = 0; i < uidLength; i++)
                {
                    JSONObject avatarData = uids.optJSONObject(i);
                    if (avatarData != null)
                    {
                        final String uid = avatarData.optString("uid");
                        // uidsArray is filled by index, so the template receives uids in request
                        // order even though avatar loads finish in any order.
                        uidsArray[i] = uid;
                        int roleId = avatarData.optInt("roleId");
                        JSONArray dressIds = avatarData.optJSONArray("dressIds");
                        int dressLength = dressIds.length();
                        int[] dressIdsArray = null;
                        if (dressLength > 0)
                        {
                            dressIdsArray = new int[dressLength];
                            for (int j = 0; j < dressLength; j++)
                            {
                                // Uses optInt, so a non-numeric dress id becomes 0 here, whereas
                                // initAvatar's getInt would throw.
                                dressIdsArray[j] = dressIds.optInt(j);
                            }
                        }
                        String faceDataUrl = avatarData.optString("faceDataUrl");
                        String modeType = avatarData.optString("modeType");

                        if (mUnityPlayer != null)
                        {
                            // These avatars load without extendString or diy dresses, and each
                            // result is only logged; JS hears only the template import result.
                            mUnityPlayer.initAvatar(uid, roleId, dressIdsArray, faceDataUrl, modeType, null, new UnityCallback(){
                                @Override
                                public void onAvatarInit(int result) {
                                    Logger.log(TAG, 1,"[showPose] onInitAvatar, result=", result);
                                    doneCount.incrementAndGet();
                                    if (doneCount.get() == uidLength)
                                    {
                                        mUnityPlayer.importTemplate(templateId, uidsArray, new UnityCallback(){
                                            @Override
                                            public void onPhotoTemplateImported(boolean result) {
                                                Logger.log(TAG, 1,"[showPose] onImportTemplate, result=", result);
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
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[showPose] exception=", e);
            callbackToJs(false, jsCallback);
        }
    }

    @JSMethod()
    public void customBodyPart(String paramStr, final JSCallback jsCallback) {
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "customBodyPart paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "customBodyPart isUnityPlayerRemoved");
            return;
        }
        // Both the raw parameter string and a callback are required; the string goes to the engine
        // as CustomBodyPart_Init and the reply is passed on through JsonConverter.invokeCallback.
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "customBodyPart params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("CustomBodyPart_Init", paramStr, new UnityCallback() {
                @Override
                public void onBodyPartInit(String msg) {
                    Logger.log(TAG, 1, "[customBodyPart] onCustomBodyPart, result=", msg);
                    JsonConverter.invokeCallback(jsCallback, msg);
                }
            });
        }
    }

    @JSMethod()
    public void doCustomBodyPartAction(String paramStr, final JSCallback jsCallback) {
        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "doCustomBodyPartAction paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved()) {
            Logger.error(TAG, 1, "doCustomBodyPartAction isUnityPlayerRemoved");
            return;
        }
        // Same contract as customBodyPart, but sent as CustomBodyPart_DoAction and answered
        // through onBodyPartAction.
        if (TextUtils.isEmpty(paramStr) || jsCallback == null) {
            Logger.error(TAG, 1, "doCustomBodyPartAction params error");
            return;
        }
        if (mUnityPlayer != null) {
            mUnityPlayer.sendMessageToUnityWithParam("CustomBodyPart_DoAction", paramStr, new UnityCallback() {
                @Override
                public void onBodyPartAction(String msg) {
                    Logger.log(TAG, 1, "[customBodyPart] doCustomBodyPartAction, result=", msg);
                    JsonConverter.invokeCallback(jsCallback, msg);
                }
            });
        }
    }

    @JSMethod()
    public void removeRoom(String paramStr, final JSCallback jsCallback)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.info(TAG, 2, "removeRoom paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "removeRoom isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null)
        {
            Logger.error(TAG, 1, "removeRoom params error");
            return;
        }
        if (mUnityPlayer != null) {
            // The raw string is sent as Home_Remove; only the reply command "CmMsg.Home_Remove" is
            // forwarded to JS.
            mUnityPlayer.sendMessageToUnityWithParam("Home_Remove", paramStr, new UnityCallback(){
                @Override
                public void onCommand(String cmd, String msg) {
                    if ("CmMsg.Home_Remove".equals(cmd)) {
                        JsonConverter.invokeCallback(jsCallback, msg);
                        Logger.log(TAG, 1, "[onCommonUnityCallback] remove home, result=", msg);
                    }
                }
            });
        }
    }


    @JSMethod()
    public void bubbleShow(String paramStr, final JSCallback jsCallback)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.info(TAG, 2, "bubbleShow paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "bubbleShow isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null)
        {
            Logger.error(TAG, 1, "bubbleShow params error");
            return;
        }
        if (mUnityPlayer != null) {
            // Sent as Bubble_Show, but the reply is matched on "CmMsg.BubbleShow", so the two
            // names differ in spelling.
            mUnityPlayer.sendMessageToUnityWithParam("Bubble_Show", paramStr, new UnityCallback(){
                @Override
                public void onCommand(String cmd, String msg) {
                    if ("CmMsg.BubbleShow".equals(cmd)) {
                        JsonConverter.invokeCallback(jsCallback, msg);
                        Logger.log(TAG, 1, "[bubbleShow] result=", msg);
                    }
                }
            });
        }
    }

    @JSMethod()
    public void bubbleHide(String paramStr, final JSCallback jsCallback)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.info(TAG, 2, "bubbleHide paramStr:" + paramStr);
        }
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "bubbleHide isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr) || jsCallback == null)
        {
            Logger.error(TAG, 1, "bubbleHide params error");
            return;
        }
        if (mUnityPlayer != null) {
            // Sent as Bubble_Hide, with the reply matched on "CmMsg.BubbleHide".
            mUnityPlayer.sendMessageToUnityWithParam("Bubble_Hide", paramStr, new UnityCallback(){
                @Override
                public void onCommand(String cmd, String msg) {
                    if ("CmMsg.BubbleHide".equals(cmd)) {
                        JsonConverter.invokeCallback(jsCallback, msg);
                        Logger.log(TAG, 1, "[bubbleHide] result=", msg);
                    }
                }
            });
        }
    }

    /**
     * 色移
     */
    @JSMethod
    public void SetDeltaHSV(String paramStr, final JSCallback jsCallBack) {
        Logger.log(TAG, 1, "[SetDeltaHSV] paramStr=", paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[SetDeltaHSV] isUnityPlayerRemoved");
            return;
        }
        // Empty input answers ret 1; otherwise paramStr is passed unparsed and the boolean result
        // maps to ret 0 or 1.
        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(false, jsCallBack);
            return;
        }
        try
        {
            if (mUnityPlayer != null) {
                mUnityPlayer.setDeltaHSV(paramStr, new UnityCallback(){
                    @Override
                    public void onDeltaHsv(boolean result) {
                        super.onDeltaHsv(result);
                        callbackToJs(result, jsCallBack);
                    }
                });
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[setCameraZoomSwitch] exception=", e);
        }
    }

    @JSMethod
    public void GetDeltaHSV(String paramStr, final JSCallback jsCallback) {
        Logger.log(TAG, 1, "[GetDeltaHSV] paramStr=", paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[GetDeltaHSV] isUnityPlayerRemoved");
            return;
        }
        // callbackToJs ignores a null callback, so only the empty-string case reaches JS with ret
        // 1.
        if (TextUtils.isEmpty(paramStr) || jsCallback == null)
        {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "GetDeltaHSV paramStr isEmpty or jsCallBack null");
            return;
        }
        try
        {
            if (mUnityPlayer != null) {
                mUnityPlayer.getDeltaHSV(paramStr, new UnityCallback() {
                    @Override
                    public void onDeltaHsv(String result) {
                        super.onDeltaHsv(result);
                        Logger.log(TAG, 1,"[GetDeltaHSV] result:", result);
                        // The engine's reply is parsed with fastjson and handed over as a plain
                        // map, with no ret key added. This try guards only the request; parsing
                        // runs later inside the callback, outside it.
                        com.alibaba.fastjson.JSONObject observeJson = JSON.parseObject(result);
                        Map<String, Object> resultMap = com.alibaba.fastjson.JSONObject.toJavaObject(observeJson, Map.class);
                        jsCallback.invoke(resultMap);
                    }
                });
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, "[GetDeltaHSV] exception=", e);
        }
    }


    /*
	进入家园编辑模式
	* */
    @JSMethod
    public void openRoomEditMode(String paramStr, final JSCallback jsCallback) {
        Logger.info(TAG, 1, "[weexcall openRoomEditMode] paramStr :" + paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "openRoomEditMode isUnityPlayerRemoved");
            return;
        }
        // No input is checked here and paramStr is not read; with a null player JS gets no answer,
        // otherwise the scene-load result maps to ret 0 or 1.
        if (mUnityPlayer != null) {
            mUnityPlayer.setScene(2, new UnityCallback() {
                @Override
                public void onSceneLoaded(boolean result) {
                    super.onSceneLoaded(result);
                    Logger.info(TAG, 1, "openRoomEditMode onSetScene result:" + result);
                    callbackToJs(result, jsCallback);
                }
            });
        }
    }

    /*
	离开家园编辑模式
	* */
    @JSMethod
    public void editorRoomViewDisappear(final JSCallback jsCallback)
    {
        Logger.info(TAG, 1, "[weexcall editorRoomViewDisappear]");
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "editorRoomViewDisappear isUnityPlayerRemoved");
            return;
        }

        if (mUnityPlayer != null)
        {
            // Unlike openRoomEditMode, a null player is answered here with ret 1.
            mUnityPlayer.setScene(0, new UnityCallback(){
                @Override
                public void onSceneLoaded(boolean result)
                {
                    if (Logger.isDebugEnabled()) {
                        Logger.info(TAG, 2, "editorRoomViewDisappear result:" + result);
                    }
                    callbackToJs(result, jsCallback);
                }
            });
        } else {
            callbackToJs(false, jsCallback);
        }
    }


    /*
	保存家园状态
uid String 用户id
*/
    @JSMethod
    public void saveRoomState(String paramStr, final JSCallback jsCallback) {
        Logger.info(TAG, 1, "[weexcall saveRoomState] paramStr :" + paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "saveRoomState isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "saveRoomState paramStr isEmpty");
            return;
        }
        try {
            if (mUnityPlayer != null) {
                // The parsed JSON object is sent whole as SweetNest_Export, and only the reply
                // "CmMsg.SweetNest_Export" is forwarded; invalid JSON lands in the catch with ret
                // 1.
                JSONObject jsonObject = new JSONObject(paramStr);
                String uid = jsonObject.optString("uid");
                mUnityPlayer.sendMessageToUnityWithCallback("SweetNest_Export", jsonObject, new UnityCallback() {
                    @Override
                    public void onCommand(String cmd, String msg) {
                        if ("CmMsg.SweetNest_Export".equals(cmd)) {
                            JsonConverter.invokeCallback(jsCallback, msg);
                            Logger.log(TAG, 1, "[onCommonUnityCallback] saveRoomState, result=", msg);
                        }
                    }
                });
            }
            else
            {
                Logger.error(TAG, 1, "mUnityPlayer is empty");
                callbackToJs(false, jsCallback);
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e);
            callbackToJs(false, jsCallback);
        }
    }


    /*
	切换家园
uid String 用户id
id int 家园id
* */
    @JSMethod
    public void changeRoom(String paramStr, final JSCallback jsCallback) {
        Logger.info(TAG, 2, "[weexcall changeRoom] paramStr :" + paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "changeRoom isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "changeRoom paramStr isEmpty");
            return;
        }
        try {

            JSONObject paramJson = new JSONObject(paramStr);
            String uid = paramJson.optString("uid");
            // The room id comes from the "id" key and is passed as the second argument;
            // onItemImported maps a result of 0 to ret 0 and anything else to ret 1.
            int roleId = paramJson.optInt("id");
            if (mUnityPlayer != null) {
                mUnityPlayer.changeRoom(uid, roleId, paramJson, new UnityCallback() {
                    @Override
                    public void onItemImported(int result) {
                        super.onItemImported(result);
                        callbackToJs(result == 0, jsCallback);
                    }
                });
                if (Logger.isDebugEnabled())
                {
                    Logger.info(TAG, 2, "mUnityPlayer.changeRoom");
                }
            }
            else
            {
                callbackToJs(false, jsCallback);
            }
        } catch (Exception e) {
            Logger.exception(TAG, 1, e);
            callbackToJs(false, jsCallback);
        }
    }

    /*
	显示界面，切换到其他家园
	* */
    @JSMethod
    public void switchRoom(String paramStr, final JSCallback jsCallback) {
        Logger.info(TAG, 1, "[weexcall switchRoom] paramStr :" + paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "switchRoom isUnityPlayerRemoved");
            return;
        }

        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "switchRoom paramStr isEmpty");
            return;
        }

        if (mUnityPlayer != null) {
            // The raw string is sent as Home_showSwitch and the engine's reply is passed on
            // through onHomeSwitch without any command filtering.
            mUnityPlayer.sendMessageToUnityWithParam("Home_showSwitch", paramStr, new UnityCallback(){
                @Override
                public void onHomeSwitch(String msg) {
                    if (Logger.isDebugEnabled())
                    {
                        Logger.log(TAG, 1, "onSwitchHome, result=", msg);
                    }
                    JsonConverter.invokeCallback(jsCallback, msg);
                }
            });
        }
    }

    @JSMethod
    public void screenshotHead(String paramStr, final JSCallback jsCallback)
    {
        Logger.log(TAG, 1, "[weexcall screenshotHead] jsCallback=", jsCallback);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[screenshotHead] isUnityPlayerRemoved");
            return;
        }

        if (jsCallback == null)
        {
            return;
        }

        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "[screenshotHead] paramStr null");
            return;
        }

        try
        {
            JSONObject paramJson = new JSONObject(paramStr);
            final String uid = paramJson.optString("uid");
            int width = paramJson.optInt("width");
            int height = paramJson.optInt("height");
            // width and height must both be non-zero; a missing key reads as 0 and answers ret 1.
            if (width == 0 || height == 0)
            {
                Logger.error(TAG, 1, "[screenshotHead] invalid paramStr");
                callbackToJs(false, jsCallback);
                return;
            }

            if (mUnityPlayer != null)
            {
                // The shot goes into a temporary "screenshots" directory under a
                // millisecond-stamped "_head.png" name; that directory is deleted after the upload
                // finishes.
                final File dir = FileUtils.getTempFile(BaseApplication.getContext(), "screenshots");
                final String path = new File(dir, System.currentTimeMillis() + "_head.png").getAbsolutePath();
                mUnityPlayer.screenShotHead(uid, width, height, path, new UnityCallback() {
                    @Override
                    public void onIconCreated(boolean result, final String filePath) {
                        Logger.log(TAG, 1,"screenshotHead from weex, filePath=", filePath);
                        if (!result) {
                            callbackToJs(false, jsCallback);
                            return;
                        }

                        List<String> paths = new ArrayList<>();
                        paths.add(filePath);

                        PublishRequest request = new PublishRequest();
                        // Two retries, non-resumable, and only the single head image in the
                        // request.
                        request.retryCount = 2;
                        request.filePaths = paths;
                        request.cmd = "cmshowar_cos_auth.apply_upload_file";
                        request.resumable = false;
                        Logger.debug(TAG, 1, "[onScreenShotHead] start path:=" + filePath);
                        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, new PublishListener() {
                            @Override
                            public void onPublishProgress(int requestId, String localPath, int percent, long totalPercent) {
                            }

                            @Override
                            public void onPublishComplete(int requestId, PublishResult result) {

                                if (Logger.isDebugEnabled())
                                {
                                    Logger.info(TAG, 2, "[onScreenShotHead] 上传头像结果 : " + result.code);
                                    Logger.info(TAG, 2, "[onScreenShotHead] 上传头像Url : " + result.urls.toString());
                                }

                                // The temporary directory is removed before the view check, so it
                                // is cleaned up whether or not JS is still there to be answered.
                                FileUtils.deleteRecursively(dir.getAbsolutePath());

                                // When the SemblanceView field is null or reports itself
                                // destroyed, the upload result is dropped and JS receives nothing.
                                if (mSemblanceView == null || mSemblanceView.isDestoryed()) {
                                    return;
                                }

                                // Success answers ret 0 together with the url found in result.urls
                                // by the local file path; any other code answers ret 1.
                                if (result.code == 0) {
                                    String url = result.urls.get(filePath);
                                    Map<String, Object> resultMap = new HashMap<>();
                                    resultMap.put("ret", 0);
                                    resultMap.put("url", url);
                                    jsCallback.invoke(resultMap);
                                } else {
                                    callbackToJs(false, jsCallback);
                                }
                            }
                        });
                    }
                });
            }
        }
        catch (Exception e)
        {
            Logger.exception(TAG, 1, e);
            callbackToJs(false, jsCallback);
        }
    }

/*
	停止动画
uid String 角色id
* */
    @JSMethod
    public void stopAnimation(String paramStr, final JSCallback jsCallback)
    {
        Logger.debug(TAG, 1, "[weexcall stopAnimation] paramStr: " + paramStr);
        if (isUnityPlayerRemoved())
        {
            Logger.error(TAG, 1, "[stopAnimation] isUnityPlayerRemoved");
            return;
        }
        if (TextUtils.isEmpty(paramStr))
        {
            callbackToJs(false, jsCallback);
            Logger.error(TAG, 1, "[stopAnimation] paramStr null");
            return;
        }
        try
        {
            // uid falls back to an empty string; the stop result maps to ret 0 or 1, and invalid
            // JSON lands in the catch with ret 1.
            JSONObject paramJson = new JSONObject(paramStr);
            String uid = paramJson.optString("uid");
            if (mUnityPlayer != null)
            {
                mUnityPlayer.stopAnimation(uid, new UnityCallback() {
                    @Override
                    public void onStopAnimation(boolean result) {
                        callbackToJs(result, jsCallback);
                    }
                });
            }
        }
        catch (Exception e)
        {
            Logger.exception(TAG, 1, e);
            callbackToJs(false, jsCallback);
        }
    }

    /**
     * Draws onto src in place, so src must be mutable. Every size is multiplied by scale = width /
     * 1334, so a 2668-pixel-wide capture gets scale 2.0. Any exception returns false, possibly
     * after some drawing has already happened.
     */
    private boolean composeQRCode(Bitmap src, String qrContent) {
        try {
            float scale = src.getWidth() / 1334.0f;
            Canvas canvas = new Canvas(src);

            //水印 logo
            Bitmap bg = BitmapFactory.decodeResource(mWXSDKInstance.getContext().getResources(), R.drawable.logo_watermark);
            // The watermark is scaled and drawn with its bottom-left corner on the image's
            // bottom-left; save and restore undo the translation so the next step starts again
            // from the origin.
            int bgh = (int) (bg.getHeight() * scale);
            int bgw = (int) (bg.getWidth() * scale);
            canvas.save();
            canvas.translate(0, src.getHeight() - bgh);
            canvas.drawBitmap(bg, null, new RectF(0, 0, bgw, bgh), null);
            canvas.restore();

            //二维码区域
            canvas.translate(canvas.getWidth(), canvas.getHeight());
            // These translations are not wrapped in save/restore: from the bottom-right corner the
            // origin moves 12 dp left and 15 dp up (scaled), and everything below is placed
            // relative to that anchor.
            canvas.translate(-DisplayUtil.dpToPx(mWXSDKInstance.getContext(), 12) * scale, -DisplayUtil.dpToPx(mWXSDKInstance.getContext(), 15) * scale);
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            int size = (int) (mWXSDKInstance.getContext().getResources().getDimension(R.dimen.qrcode_size) * scale);
            Bitmap code = QrCodeUtil.createQrBitmap(qrContent, size, size, false);
            int pad = (int) (DisplayUtil.dpToPx(mWXSDKInstance.getContext(), 2.5f) * scale);
            // The white box has side w = size + 2·pad, and translating by (-w, -w) puts its
            // bottom-right at the anchor: size 200 and pad 7 give w 214. The QR bitmap is then
            // drawn inset by pad on every side.
            int w = size + pad * 2;
            int r = (int) (DisplayUtil.dpToPx(mWXSDKInstance.getContext(), 3) * scale);
            canvas.translate(-w, -w);
            canvas.drawRoundRect(new RectF(0, 0, w, w), r, r, paint);
            canvas.save();
            canvas.translate(pad, pad);
            canvas.drawBitmap(code, null, new RectF(0, 0, size, size), null);
            canvas.restore();

            //扫一扫
            canvas.translate(-DisplayUtil.dpToPx(mWXSDKInstance.getContext(), 7) * scale, w);
            paint.setTextSize(DisplayUtil.spToPx(mWXSDKInstance.getContext(), 10 * scale));
            String hint = mWXSDKInstance.getContext().getResources().getString(R.string.scan_qr_code);
            // With layout width 1000 and ALIGN_OPPOSITE, the text sits against the right edge of
            // the layout; shifting by the layout's width and height makes that right edge, and the
            // bottom of the text, meet the anchor.
            StaticLayout layout = new StaticLayout(hint, paint, 1000, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
            canvas.translate(-layout.getWidth(), -layout.getHeight());
            layout.draw(canvas);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dereferences mUnityPlayer and casts the instance to WeexInstance, so it must only run once a
     * player exists; it tags the player with this page's instance id, sends "PageViewAppear" and
     * marks the instance as appeared.
     */
    public void notifyAppear() {
        mUnityPlayer.setPageId(mWXSDKInstance.getInstanceId());
        mUnityPlayer.notifyPageState("PageViewAppear", mWXSDKInstance.getInstanceId());
        ((WeexInstance) mWXSDKInstance).setAppeared(true);
    }

}
