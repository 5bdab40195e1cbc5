package com.tencent.wns.session;

/**
 * Single delivery point for request results; resultCode and obj describe the outcome together.
 */
public interface ServerCallback {

    /**
     * 请求结果回调
     *
     * @param resultCode 结果代码
     * @param obj        回调对象
     * @param exactly    是否为精确的事件投递
     */
    void notifyResult(int resultCode, Object obj, int exactly);
}
