/*
 * Wraps the same-named helper in the kapu pay package for promotion queries and goods payment,
 * turning its Midas callbacks into ResultCallback success or failure calls. Both methods map Midas
 * result codes the same way: -1 to -2, 0 to 0, 2 to 1, 3 to -1, and any other code to -3. In
 * payGoods, only a mapped code of 0 means success.
 */
package com.tencent.kapu.live.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.kapu.utils.ResultCallback;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.weex.modules.UserInfoModule;

import org.json.JSONObject;

public class KapuPayHelper {

    public static void queryPromoteInfo(final Activity activity, String reqType, final ResultCallback<String> callback) {
        String type = reqType;
        try {
            if (TextUtils.isEmpty(type)) {
                type = "mp";
            }
            // Any type other than mp or friendspay falls back to mp, so an unknown value such as
            // vip is replaced before the request is made.
            if (!("mp".equals(type) || "friendspay".equals(type))) {
                type = "mp";
                Logger.warn("KapuPayHelper", 1, "reqType is invalid, reqType:" + "mp");
            }
            com.tencent.kapu.pay.KapuPayHelper.getPromoteInfo(activity, type, new IAPMidasNetCallBack() {
                @Override
                public void MidasNetFinish(String reqType, String respStr) {
                    // The raw response string is passed on without parsing.
                    callback.onSuccess(respStr);
                }

                @Override
                public void MidasNetStop(String reqType) {
                    // This case only logs, and the callback receives neither success nor failure.
                    Logger.error("KapuPayHelper", 1, "[MidasNetStop], reqType:" + reqType);
                }

                @Override
                public void MidasNetError(String reqType, int errorCode, String errorMsg) {
                    // Error codes go to onFail even when they map to 0. E.g. errorCode 3 matches
                    // no branch and stays -1.
                    int code = -1;
                    if (errorCode == -1) {
                        code = -2;
                    } else if (errorCode == 0) {
                        code = 0;
                    } else if (errorCode == 2) {
                        code = 1;
                    } else if (errorCode != 3) {
                        code = -3;
                    }
                    callback.onFail(code, errorMsg, null);
                }
            });
        } catch (Throwable e) {
            // Exceptions thrown while starting the request are reported as -2.
            callback.onFail((long) -2, "getPromoteInfo Throwable", e);
        }
    }

    public static void payGoods(final Activity activity, String goodsStr, final ResultCallback<String> callback) {
        String goodsId = "";
        try {
            // goodsId is read only to be passed back on success, and it stays empty when parsing
            // fails.
            goodsId = new JSONObject(goodsStr).optString("goodsId");
        } catch (Throwable e) {
            callback.onFail((long) -3, "payGoods parse error goodsStr:" + goodsStr, null);
        }
        final String realGoodsId = goodsId;
        com.tencent.kapu.pay.KapuPayHelper.execPay(goodsStr, activity, new IAPMidasPayCallBack() {
            @Override
            public void MidasPayCallBack(APMidasResponse response) {
                try {
                    int code = -1;
                    if (response.resultCode == -1) {
                        code = -2;
                    } else if (response.resultCode == 0) {
                        code = 0;
                    } else if (response.resultCode == 2) {
                        code = 1;
                    } else if (response.resultCode != 3) {
                        code = -3;
                    }
                    if (code == 0) {
                        // Success reports the goods id parsed from goodsStr, not data taken from
                        // the response.
                        callback.onSuccess(realGoodsId);
                    } else {
                        callback.onFail(code, response.resultMsg, null);
                    }
                } catch (Throwable throwable) {
                    callback.onFail((long) -2, "MidasPayCallBack Throwable", throwable);
                }
            }

            @Override
            public void MidasPayNeedLogin() {
                try {
                    // The failure is reported before logout starts, with -3, the same code used
                    // for a parse error.
                    callback.onFail((long) -3, "MidasPayNeedLogin", null);
                    UserInfoModule.startLogout(null, activity);
                } catch (Throwable throwable) {
                    callback.onFail((long) -2, "MidasPayNeedLogin Throwable", throwable);
                }
            }
        });
    }
}
