package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;

import com.tencent.midas.api.request.APMidasBaseRequest;

/**
 * Stand-in for the Midas pay SDK (a billing service that is not rebuilt here). It takes no
 * payment: every payment is answered as not paid (resultCode -1) and every query as an error,
 * unless a test has set the answer with {@link #setTestAnswer}.
 */
public final class APMidasPayAPI {

    private static String env = "release";
    private static boolean logEnable;
    private static APMidasResponse testAnswer;

    private APMidasPayAPI() {
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static String getEnv() {
        return env;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    /**
     * Empty in this stub: launchPay and getInfo answer the same whether or not init ran, and
     * nothing from the request is kept.
     */
    public static void init(Context context, APMidasBaseRequest request) {
    }

    /** For tests only: the answer the next payments get; null for the default "not paid". */
    public static void setTestAnswer(APMidasResponse answer) {
        testAnswer = answer;
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callback) {
        if (callback == null) {
            return;
        }
        APMidasResponse answer = testAnswer != null ? testAnswer
                : new APMidasResponse(APMidasResponse.PAYRESULT_ERROR, "payment service unavailable: not paid");
        callback.MidasPayCallBack(answer);
    }

    public static void getInfo(Activity activity, String reqType, APMidasBaseRequest request, IAPMidasNetCallBack callback) {
        if (callback != null) {
            callback.MidasNetError(reqType, APMidasResponse.PAYRESULT_ERROR, "payment service unavailable");
        }
    }
}
