package com.tencent.midas.api.request;

/**
 * Stand-in for the Midas pay SDK's request (the SDK is not served): the fields the app fills.
 */
public class APMidasBaseRequest {

    public static class ExtendInfo {
        public String unit;
    }

    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String acctType;
    public int resId;
    public String saveValue;
    public boolean isCanChange;
    public final ExtendInfo extendInfo = new ExtendInfo();
}
