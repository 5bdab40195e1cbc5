package com.tencent.midas.api;

/** Stand-in for the Midas pay SDK's payment callback. */
public interface IAPMidasPayCallBack {

    void MidasPayCallBack(APMidasResponse response);

    /**
     * The stub's launchPay never calls this.
     */
    void MidasPayNeedLogin();
}
