/*
 * Passes Weex page timings and device performance figures between the JS side and native code.
 * weexPageStepNotify hands a JS-reported step time to the page's AbsWeexFragment.
 * getPagePerformanceData returns the SDK instance's own timestamps synchronously.
 * getClientPerformanceData asks the Unity player of the hosting CmShowActivity for its frame rate
 * and answers once Unity replies, adding memory and CPU readings. The static overload runs the
 * same Unity round trip for a given activity and only logs the figures.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.log.Logger;
import com.tencent.util.CpuUtils;
import com.tencent.util.SystemInfo;
import com.tencent.kapu.fragment.AbsWeexFragment;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.weex.JsonConverter;
import com.tencent.weex.WeexInstance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Performance：记录性能信息
 */
public class PerformanceModule extends BaseModule {
    

    /**
     * Only a WeexInstance carries the fragment, so for any other SDK instance type the step is
     * dropped without a log. A WeexInstance with no fragment produces an error log instead.
     */
    @JSMethod(uiThread = false)
    public void weexPageStepNotify(int step, long stepTime) {
        if(Logger.isDebugEnabled())
           Logger.info("PerformanceModule", 2, "weexPageStepNotify step:"+step+"stepTime:"+stepTime);
       if (mWXSDKInstance instanceof WeexInstance) {
           AbsWeexFragment absFragment =
                 ((WeexInstance) mWXSDKInstance).getAbsWeexFragment();
           if (absFragment != null) {
               absFragment.recordStepTime(step, stepTime);
           } else {
               // Logged whether or not Logger.isDebugEnabled() is true.
               Logger.error(TAG , 1, "weexPageStepNotify absWeexFragment==null");
           }
       }
    }

    /**
     * Each call builds a new map and renames the SDK keys: performanceStart becomes create,
     * performanceCreate becomes load, and performanceRenderFinish becomes renderFinish. A key
     * missing from the SDK data is left out, and null data gives an empty map, not null.
     */
    @JSMethod(uiThread = false)
    public HashMap<Object, Object> getPagePerformanceData() {
        HashMap<Object, Object> map = new HashMap<>();
        Map<String, Serializable> performanceData = mWXSDKInstance.getPerformanceData();
        if (performanceData != null) {
            Long start = (Long) performanceData.get("performanceStart");
            Long init = (Long) performanceData.get("performanceCreate");
            Long render = (Long) performanceData.get("performanceRenderFinish");
            if (start != null) {
                map.put("create", (long) start);
            }
            if (init != null) {
                map.put("load", (long) init);
            }
            if (render != null) {
                map.put("renderFinish", (long) render);
            }
        }
        return map;
    }

    /**
     * The callback fires at most once. It fires at once with an empty map when the context is not
     * a CmShowActivity, and otherwise only when Unity answers on the CmMsg.Base_FPS pipeline. With
     * no Unity player nothing is sent and the callback is not called.
     */
    @JSMethod(uiThread = false)
    public void getClientPerformanceData(final JSCallback callback) {
        if (callback == null) {
            return;
        }
        final HashMap<String, Object> map = new HashMap<>();
        if(!(mWXSDKInstance.getContext() instanceof CmShowActivity))
        {
            callback.invoke(map);
            return;
        }
        // CPU monitoring is switched off before the query and is not switched back on in this
        // module.
        CpuUtils.setMonitorEnabled(false);
        CmShowActivity cmShowActivity = (CmShowActivity)mWXSDKInstance.getContext();
        if(cmShowActivity.getUnityPlayer()!=null)
        {
            cmShowActivity.getUnityPlayer().sendMessageToUnityWithParam("Base_FPS", "", new CmShowUnityPlayer.UnityCallback()
            {
                @Override
                public void onCommand(String pipeline, String result)
                {
                    // Replies on other pipelines are ignored, so only the matching answer fills
                    // and sends the map.
                    if("CmMsg.Base_FPS".equals(pipeline))
                    {
                        Map<String, Object> unityMap = JsonConverter.toMap(result);
                        int fps = 0;
                        if(unityMap!=null)
                            fps = (int)unityMap.get("fps");
                        map.put("unityFps", fps);
                        map.put("totalMemory", SystemInfo.getTotalMemory());
                        map.put("appMemory", SystemInfo.getCurrentProcessMemory());
                        map.put("cpuUsage", CpuUtils.getCpuUsage());
                        callback.invoke(map);
                        Logger.warn(TAG, 1, "[getClientPerformanceData] result=",
                                result + " map:" + String.valueOf(map));
                    }
                }
            });
        }
    }

    /**
     * Runs the same Unity query with no JS callback and no context check. The collected map only
     * goes to the warning log.
     */
    public static void getClientPerformanceData(final CmShowActivity activity)
    {
        final HashMap<String, Object> map = new HashMap<>();
        CpuUtils.setMonitorEnabled(false);
        if(activity.getUnityPlayer()!=null)
        {
            activity.getUnityPlayer().sendMessageToUnityWithParam("Base_FPS", "", new CmShowUnityPlayer.UnityCallback()
            {
                @Override
                public void onCommand(String pipeline, String result)
                {
                    if("CmMsg.Base_FPS".equals(pipeline))
                    {
                        Map<String, Object> unityMap = JsonConverter.toMap(result);
                        int fps = 0;
                        if(unityMap!=null)
                            fps = (int)unityMap.get("fps");
                        map.put("unityFps", fps);
                        map.put("totalMemory", SystemInfo.getTotalMemory());
                        map.put("appMemory", SystemInfo.getCurrentProcessMemory());
                        map.put("cpuUsage", CpuUtils.getCpuUsage());
                        Logger.warn("Test", 1, "[getClientPerformanceData] result=",
                                result + " map:" + String.valueOf(map));
                    }
                }
            });
        }
    }
}
