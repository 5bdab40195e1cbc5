/*
 * Lets JS post ExtraData events on the default EventBus: code 11 from startUnityTimerIfNeeded,
 * which also returns the string "startTimer" to JS, and code 10 from stopUnityTimerWithSign, whose
 * sign argument is only logged.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.tencent.common.log.Logger;
import com.tencent.kapu.event.ExtraData;

import org.greenrobot.eventbus.EventBus;

public class UnityControlModule extends BaseModule {
    public static final String TAG = "UnityControlModule";

    @JSMethod(uiThread = true)
    public String startUnityTimerIfNeeded() {
        Logger.info("UnityControlModule", 1, "startUnityTimerIfNeeded");
        EventBus.getDefault().post(new ExtraData(11));
        return "startTimer";
    }

    @JSMethod(uiThread = true)
    public void stopUnityTimerWithSign(String sign) {
        Logger.info("UnityControlModule", 1, "[stopUnityTimerWithSign],sign:" + sign);
        EventBus.getDefault().post(new ExtraData(10));
    }
}
