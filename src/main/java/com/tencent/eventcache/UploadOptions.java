package com.tencent.eventcache;

/**
 * 上传参数
 */
public interface UploadOptions {

	/**
	 * 日志保存天数
	 */
	int getPriority();

	/**
	 * 是否实时上传
	 */
	boolean isRealtime();

	/**
	 * 是否加密
	 */
	boolean isEncrypted();

	/**
	 * 密钥
	 */
	String getKey();

	/**
     * 是否调试
     */
    boolean isDebug();
}
