package com.tencent.wns.report;

/**
 * 用户适配日志
 * 
 */
public interface ReportLog {
	/** 打印info级别日志 */
	public int logInfo(String tag, String msg);
	
	/** 打印debug级别日志 */
	public int logDebug(String tag, String msg);
	
	/** 打印warn级别日志 */
	public int logWarning(String tag, String msg);
	
	/** 打印error级别日志 */
	public int logError(String tag, String msg);
	
	/** 打印exception级别日志 */
	public int logException(String tag, String msg, Throwable tr);
}
