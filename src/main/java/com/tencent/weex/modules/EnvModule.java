/*
 * Exposes environment data and engine start-up to Weex script code. getCustomOptions builds a
 * fresh map of screen, device, account and notch values on each call. loadEngine answers at once
 * when the hosting CmShowActivity reports its engine awake. Otherwise it parks the callback in
 * mLoadEngineCallback and subscribes to the default EventBus, and onUnityEvent answers it on the
 * main thread once a state-2 StateFlag arrives. onActivityDestroy drops the parked callback and
 * the subscription so a late event cannot reach a finished page.
 */
package com.tencent.weex.modules;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.event.StateFlag;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.util.AppEnvironment;
import com.tencent.util.DeviceInfoUtil;
import com.tencent.util.NotchUtils;
import com.tencent.util.StatusBarHelper;
import com.tencent.util.SystemInfo;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnvModule extends BaseModule {
    private JSCallback mLoadEngineCallback;

    @JSMethod(uiThread = false)
    public HashMap<Object, Object> getCustomOptions() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("screenHeight", SystemInfo.getScreenMaxSize());
        map.put("screenWidth", SystemInfo.getScreenMinSize());
        map.put("statusBarHeight", StatusBarHelper.getStatusBarHeight(BaseApplication.getContext()));
        map.put("isPublic", true);
        map.put("version", AppEnvironment.getInstance().getVersionName() + ".161");
        map.put("isSupporImmersive", StatusBarHelper.getStatusBarMode() == 1);
        map.put("envType", AccountManager.getInstance().getUserEnv());
        map.put("deviceCpuCount", DeviceInfoUtil.getCpuCount());
        map.put("deviceCpuFreq", DeviceInfoUtil.getCpuFrequencyMhz());
        map.put("deviceMem", DeviceInfoUtil.getTotalMemory());
        // Stays null when the page's context is not an Activity, and NotchUtils is then called
        // with null.
        Activity activity = null;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mWXSDKInstance.getContext();
        }
        map.put("browHeight", NotchUtils.getNotchHeight(BaseApplication.getContext(), activity));
        map.put("safeLeftEdge", 0);
        map.put("safeRightEdge", 0);
        map.put("safeTopEdge", NotchUtils.getNotchHeight(BaseApplication.getContext(), activity));
        map.put("safeBottomEdge", 0);
        if (Logger.isInfoEnabled()){
            Logger.info(TAG, 2, "CustomOptions:" +map);
        }
        return map;
    }

    @JSMethod(uiThread = false)
    public void loadEngine(JSCallback requestCallback) {
        CmShowActivity activity = null;
        if (mWXSDKInstance.getContext() instanceof CmShowActivity) {
            activity = (CmShowActivity) mWXSDKInstance.getContext();
        }
        Logger.info(TAG, 1, "loadEngine cmShowActivity:" + activity + " callback:" + requestCallback);
        // When the page is not hosted by a CmShowActivity, the callback is never invoked, so the
        // script side gets no answer.
        if (activity == null) {
            return;
        }
        if (activity.isEngineAwake()) {
            Logger.info(TAG, 1, "loadEngine isEngineAwake");
            HashMap<Object, Object> result = new HashMap<>();
            result.put("errCode", 0);
            requestCallback.invoke(result);
            return;
        }
        mLoadEngineCallback = requestCallback;
        // The guard matters because EventBus rejects registering the same subscriber twice. A
        // second loadEngine call before the engine is up only replaces the parked callback, so
        // just the latest caller is answered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        mLoadEngineCallback = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnityEvent(final StateFlag data) {
        if (data == null) {
            return;
        }
        // 2: engine initialized
        if (data.state == 2) {
            Logger.info(TAG, 1, "loadEngine onUnityEvent UNITYEVENT_INIT_ENGINE mLoadEngineCallback:" + mLoadEngineCallback);
            // Clearing the callback and unregistering after one answer keeps later state-2 events
            // from invoking a spent JSCallback.
            if (mLoadEngineCallback != null) {
                HashMap<Object, Object> result = new HashMap<>();
                result.put("errCode", 0);
                mLoadEngineCallback.invoke(result);
                mLoadEngineCallback = null;
                EventBus.getDefault().unregister(this);
            }
        }
    }
}
