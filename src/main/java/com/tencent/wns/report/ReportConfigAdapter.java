/*
 * Supplies report configuration: integer settings come from ReportSettings within the given
 * bounds, test mode is always off, and the context comes from AppContext.
 */
package com.tencent.wns.report;

import android.content.Context;

import com.tencent.base.AppContext;
import com.tencent.wns.report.setting.ReportSettings;

public class ReportConfigAdapter implements ReportConfig {

	@Override
	public int getConfig(String key, int dynamicMin, int dynamicMax,
			int defaultValue) {
		return ReportSettings.getInstance().querySetting(key, dynamicMin, dynamicMax, defaultValue);
	}

	@Override
	public boolean isTestMode() {
		return false;
	}

	@Override
	public Context getContext() {
		return AppContext.getContext();
	}

}
