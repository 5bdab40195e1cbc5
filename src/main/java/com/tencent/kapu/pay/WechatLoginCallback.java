/*
 * Delivers a token lookup's result code, openid and WeChat token.
 */
package com.tencent.kapu.pay;

public interface WechatLoginCallback {
    public abstract void onResult(long retCode, String openid, String wxToken);
}
