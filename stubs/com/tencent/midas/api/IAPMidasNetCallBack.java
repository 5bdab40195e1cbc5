package com.tencent.midas.api;

/** Stand-in for the Midas pay SDK's query callback. */
public interface IAPMidasNetCallBack {

    void MidasNetError(String reqType, int errCode, String errMsg);

    /**
     * The stub's getInfo never calls this.
     */
    void MidasNetStop(String reqType);

    void MidasNetFinish(String reqType, String result);
}
