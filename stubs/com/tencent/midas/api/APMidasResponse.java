package com.tencent.midas.api;

/**
 * Stand-in for the Midas pay SDK's answer: resultCode 0 paid, -1 failed, 2 cancelled, 3 not
 * logged in.
 */
public class APMidasResponse {

    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_ERROR = -1;
    public static final int PAYRESULT_CANCEL = 2;

    public int resultCode;
    public String resultMsg;

    public APMidasResponse(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
