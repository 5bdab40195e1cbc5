package com.tencent.eventcache;

/**
 * 默认初始化公参
 *
 */
public interface InitParams {

    /**
     * 应用Id
     */
    String getAppId();

    /**
     * 构建Id
     */
    String getBuildId();

    /**
     * 日志路径
     */
    String getLogBaseDir();

    /**
     * 用户id
     */
    String getUserId();

    /**
     * 版本号
     */
    String getVersion();

}
