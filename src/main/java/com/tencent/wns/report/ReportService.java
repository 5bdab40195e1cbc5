package com.tencent.wns.report;

import android.os.Handler;

import java.util.Map;

public interface ReportService {
	/**
	 * 初始化
	 * 
	 * @param appId
	 *            业务的id。
	 * @param reportConfig
	 *            定制配置类。
	 * @param reportLog
	 *            日志适配。
	 * @return 是否初始化成功。
	 */
	public boolean init(int appId, ReportConfig reportConfig, ReportLog reportLog);

	/**
	 * 
	 * @param reportName
	 *            上报事件名
	 * @param fullReport
	 *            是否全量报。
	 * @param testMode
	 *            是否为测试环境。
	 * @param commonParamsCanSend
	 *            事件发生的时间（毫秒）。
	 * @param reportParams
	 *            上报参数。
	 * @return 上报调用的结果
	 */
	public boolean report(String reportName, boolean fullReport, Map<String, String> reportParams, boolean testMode, long commonParamsCanSend);

	public Handler getHandler();
	
	/** 设置运行模式。业务的appid。*/
	public void setMode(int testAppId);
	
	// 获取版本号
	public int getVersionCode();
	
	// 获取当前进程pid
	public int getPid();
	
	// 获取应用名称
	public String getAppLabel();
	
	// 获取应用包名
	public String getProcessName();

	// 立刻flush数据，开始上报
	public void flush();
	
	// 获取应用渠道号
	public String getChannel();
	
	// 获取当前是否为主进程
	public boolean isMainProcess();
}
