/*
 * Samples WNS request results and forwards the ones it keeps to ReportService as a WNSReportEvent.
 * report decides on the caller thread whether to keep an event, using the report_all_events
 * setting or a per-command denominator. It then snapshots the builder's data and posts a task to
 * the service's worker Handler, which encodes the fields, appends process and app details and
 * sends them. Each network state change asks the service to flush.
 */
package com.tencent.wns.report;

import android.text.TextUtils;

import com.tencent.base.os.net.DeviceNetwork;
import com.tencent.base.os.net.NetworkState;
import com.tencent.base.os.net.NetworkStateListener;
import com.tencent.wns.log.Logger;
import com.tencent.wns.report.setting.ReportSettings;
import com.tencent.wns.stat.ReportBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WnsReporter implements NetworkStateListener {

	private ReportService service;
	
	private static String TAG = "WNSReporter";
	
	public WnsReporter(int appId) {
		// Registered before init, so a network callback can arrive while service is still unset;
		// onNetworkStateChanged guards for that.
		DeviceNetwork.addListener(this);
		ReportService service = ReportServiceImpl.getInstance();
		if (service.init(appId, new ReportConfigAdapter(), new ReportLogAdapter())) {
			this.service = service;
		} else {
			this.service = null;
		}
	}

    public void setMode(int testAppId) {
        if (service != null) {
            service.setMode(testAppId);
        }
    }
    
	public void report(ReportBuilder reportBuilder) {
	    // Taken at entry, before sampling and before the posted task runs, so the value passed on
	    // reflects the call and not the later run on the worker thread.
	    final long commonParamsCanSend = System.currentTimeMillis();
		if (service == null || service.getHandler() == null) {
			return ;
		}
		int denominator = 0;
	    ReportSettings settings = ReportSettings.getInstance();
	    // Bounded to -1..1 with default 0: 0 samples by command and result, 1 sends everything
	    // with denominator 1, and -1 drops the event.
	    int reportAll = settings.querySetting("report_all_events", -1, 1, 0);
	    boolean canReport = false;
	    if (reportAll == 0) {
	        String commandId = reportBuilder.getValue(10);
	        commandId = TextUtils.isEmpty(commandId) ? "" : commandId.toLowerCase();
	        String resultCodeStr = reportBuilder.getValue(11);
	        // Used when slot 11 is missing or not an integer, so an unparsable result is sampled
	        // as an ordinary failure.
	        int resultCode = 998;
	        try {
	            resultCode = Integer.parseInt(resultCodeStr);
	        } catch (Exception e) {}
	        denominator = computeDenominator(commandId, resultCode);
	        canReport = shouldReport(denominator);
	        Logger.debug(TAG, "ready report commandId:" + commandId + " resultCode:" + resultCodeStr + " denominator:" + denominator + " canReport:" + canReport);	
	    } else if (reportAll == 1) {
	        denominator = 1;
	        canReport = true;
	    } else {
	        return ;
	    }
	    
		if (!canReport) {
			return ;
		}
		
		// The extras and the first 22 slots are copied on the caller thread so the posted task
		// works from this snapshot; getValues must return at least 22 entries or the loop throws.
		final Map<String, String> extras = new ConcurrentHashMap<String, String>();
		extras.putAll(reportBuilder.getExtraParams());
		final Object[] values = new Object[22];
		Object[] reportBuildVlaues = reportBuilder.getValues();
		for (int i=0; i< 22; ++i) {
		    values[i] = reportBuildVlaues[i];
		}
        final int reportDenominator = denominator;
		service.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String, String>();				
				if (!extras.isEmpty()) {
					params.putAll(extras);					
				}
				{	
					String value = toEncodedString(values[0]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}				
				{
					String value = toEncodedString(values[2]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[3]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[4]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[5]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[9]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[10]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				// An event counts as successful only when slot 11 parses to 0; a missing or
				// non-numeric value leaves success false and the code at 0.
				boolean success = false;
				int reuslt = 0;
				{
					String value = toEncodedString(values[11]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
						try {
							reuslt = Integer.parseInt(value);
							success = reuslt == 0;
						} catch (Exception e) {
						}
					}
				}	
				{
					String value = toEncodedString(values[12]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}		
				{
					String value = toEncodedString(values[13]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}			
				{
					String value = toEncodedString(values[14]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[15]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[16]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}											
				{
					String value = toEncodedString(values[17]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}		
				{
					String value = toEncodedString(values[18]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[19]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				{
					String value = toEncodedString(values[20]);
					if (!TextUtils.isEmpty(value)) {
						params.put("", value);
					}
				}
				
				{		
					// The denominator used for sampling is sent along, for example 100 for a
					// sampled main-process failure or 1 when report_all_events is 1.
					params.put("", "" + reportDenominator);
				}
				{
					params.put("", "2");
				}
				{
					params.put("", urlEncode(""));
				}
				{
					params.put("", urlEncode(service.getProcessName()));
				}
				{				
					params.put("", urlEncode(service.getAppLabel()));
				}
				{
					params.put("", "" + service.getVersionCode());
				}
				{
					params.put("", "" + service.getPid());
				}
				{
					params.put("", urlEncode(service.getChannel()));
				}
				{
					// This flag is added only for failures that either carry code 519 or come from
					// a process that is not the main one.
					if (!success && (reuslt == 519 || !service.isMainProcess())) {
						params.put("",
								"1");
					}
				}
				if (service == null) {
				    return ;
                }
				// success is passed as the fullReport argument, and testMode is always false here.
				service.report("WNSReportEvent", success, params, false, commonParamsCanSend);
			}
		});
	}
	
	/**
	 * Default sampling is 1 in 10000 for success (code 0), 1 in 100 for other failures in the main
	 * process, and 1 in 10000 for code 519 or any failure outside the main process. A configured
	 * value overrides the default, bounded to 0..Integer.MAX_VALUE, and 0 disables reporting.
	 */
	private int computeDenominator(String commandId, int resultCode) {
	    String key;
        int defaultCount = 10000;
	    if (resultCode == 0) {
	        key = "" + commandId;
	    } else {
	        key = "" + commandId;
	        if (resultCode != 519 && service.isMainProcess()) {
	            defaultCount = 100;
	        } else {
	            key = "" + commandId;
	        }
	    }
	    return ReportSettings.getInstance().querySetting(key, 0, Integer.MAX_VALUE, defaultCount);
	}
	
	/**
	 * Keeps an event with probability 1/denominator: with 100, nextInt yields 0..99 and only 0
	 * passes, about 1%.
	 */
	public static boolean shouldReport(int denominator) {
        if (denominator > 0) { // 大于0才能进行抽样上报
            Random random = new Random();
            return (random.nextInt(denominator) == 0); // value取值范围为[0,denominator),为0即上报
        }
        return false;
    }

	/**
	 * Null or empty input and any encoding failure all yield an empty string, so callers never see
	 * null.
	 */
	public static String urlEncode(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		else {
			try {
				return URLEncoder.encode(str, "UTF-8");
			} catch (Throwable e) {
				return "";
			}
		}
	}
	   
    /**
     * Null becomes an empty string, which the caller then skips; other objects are encoded through
     * toString.
     */
    private static String toEncodedString(Object value) {
        if ( value == null ) {
            return "";
        }
        return urlEncode(value.toString());
    }

	@Override
	public void onNetworkStateChanged(NetworkState oldState, NetworkState newState) {
		// Every network state change triggers a flush, which the service posts to its worker
		// thread.
		if (service != null) {
			service.flush();			
		}
	}
	
}
