/*
 * Forwards payment requests from Weex pages onto the default EventBus as JsCallbackRequest events:
 * type 2 for payGoods and type 3 for getPromoteInfo. The raw params string and the JSCallback are
 * passed along unchanged. The module never answers the callback itself; any reply comes from
 * whoever handles the event, and a posting failure is only logged.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.log.Logger;
import com.tencent.kapu.event.JsCallbackRequest;

import org.greenrobot.eventbus.EventBus;

public class PayModule extends BaseModule {
    public static final String TAG = "PayModule";

    // 购买商品
    @JSMethod(uiThread = true)
    public void payGoods(String params, JSCallback callback) {
        if (Logger.isColorLevel()) Logger.debug(TAG, 2, "[payGoods]"+", param:" + params);
        try{
            EventBus.getDefault().post(new JsCallbackRequest(2,
                    params,
                    callback));
        } catch (Throwable e) {
            Logger.error(TAG,1, e);
        }
    }

    @JSMethod(uiThread = true)
    public void getPromoteInfo(String params, JSCallback callback) {
        if (Logger.isColorLevel()) Logger.debug(TAG, 2, "[getPromoteInfo]"+", param:" + params);
        try{
            EventBus.getDefault().post(new JsCallbackRequest(3,
                    params,
                    callback));
        } catch (Throwable e) {
            Logger.error(TAG,1, e);
        }
    }

}
