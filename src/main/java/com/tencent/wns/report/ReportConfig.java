package com.tencent.wns.report;

import android.content.Context;

/** 用户定制化项 */
public interface ReportConfig {
	/**
	 * 获取定制化配置值
	 * @param key 配置表中的key
	 * @param dynamicMin 最小值
	 * @param dynamicMax 最大值
	 * @param defaultValue 配置表中未找到时的缺省值
	 * @return int类型的定制化值
	 */
    public int getConfig(String key, int dynamicMin, int dynamicMax, int defaultValue);
	
    /**
     * 获取当前是否为测试模式设置
     * @return true为测试模式；false为线上模式。
     */
	public boolean isTestMode();
	
	public Context getContext();
}
