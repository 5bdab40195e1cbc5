/*
 * Estimates server time by adding a stored clock offset to the device clock. The offset stays zero
 * until setServerTimeMillis receives a positive server time.
 */
package com.tencent.kapu.utils;

import com.tencent.common.log.Logger;

/**
 * 服务器时间工具类
 *
 */
public class ServerTimeUtil {

    private static long serverTimeOffset;

    /**
     * 返回以毫秒为单位的服务器时间
     *
     * @return 返回毫秒为单位的服务器时间
     */
    public static long getServerTimeMillis() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static void setServerTimeMillis(long serverTimeMillis) {
        if (Logger.isDebugEnabled()) {
            Logger.info("ServerTimeUtil", 3, "[setServerTimeMillis], serverTimeMillis:" + serverTimeMillis);
        }
        if (serverTimeMillis > 0) {
            // For example, server time 1,000,500 seen at local time 1,000,000 stores 500; zero or
            // negative inputs keep the previous offset.
            serverTimeOffset = serverTimeMillis - System.currentTimeMillis();
            if (Logger.isDebugEnabled()) {
                Logger.info("ServerTimeUtil", 3, "sTimeDiffer:" + serverTimeOffset);
            }
        }
    }
}
