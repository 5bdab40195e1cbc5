/*
 * Routes each ReportLog level to one static Logger call and always returns 0, so callers get no
 * failure signal; logException forwards the throwable without the supplied message.
 */
package com.tencent.wns.report;

import com.tencent.wns.log.Logger;

public class ReportLogAdapter implements ReportLog {

	@Override
	public int logInfo(String tag, String msg) {
		Logger.verbose(tag, msg);
		return 0;
	}

	@Override
	public int logWarning(String tag, String msg) {
		Logger.debug(tag, msg);
		return 0;
	}

	@Override
	public int logDebug(String tag, String msg) {
		Logger.info(tag, msg);
		return 0;
	}

	@Override
	public int logError(String tag, String msg) {
		Logger.warn(tag, msg);
		return 0;
	}

	@Override
	public int logException(String tag, String msg, Throwable tr) {
		Logger.warn(tag, "", tr);
		return 0;
	}

}
