/*
 * Runs an HTTP probe on a list of URLs taken from settings, at most once per configured interval,
 * and passes the timed results to SessionStatistics. getInstance gives a lazily created shared
 * instance. startTestIfDue checks state and isTestDue before calling startTest. startTest loads
 * the URLs, records the start time in SharedPreferences through markTestStarted, then probes each
 * URL on a background thread, and onTestFinished sets state back to Done. state is volatile
 * because the background thread writes it outside the instance lock.
 */
package com.tencent.wns.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.AppContext;
import com.tencent.base.os.BackgroundExecutor;
import com.tencent.base.os.HttpProbe;
import com.tencent.base.os.network.DeviceNetwork;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.ConfigSettings;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.session.SessionStatistics;

import java.util.ArrayList;

public class ThirdPartySpeedTest {

	enum TestState {
		Done, InProgress
	};

	/**
	 * One probe outcome: cmd is the URL without its query string, result is the HTTP code from
	 * HttpProbe, timeCost is in milliseconds.
	 */
	public class SpeedResult {
		private String cmd;
		private String url;
		private int result = 0;
		private long timeCost = 0;

		SpeedResult() {
		}

		public String getCmd() {
			return cmd;
		}

		public void setCmd(String cmd) {
			this.cmd = cmd;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public long getTimeCost() {
			return timeCost;
		}

		public void setTimeCost(long timeCost) {
			this.timeCost = timeCost;
		}

		@Override
		public String toString() {
			return String.format(
					"result = %d, timecost = %d, cmd = %s, url = %s",
					getResult(), getTimeCost(), getCmd(), getUrl());
		}

	}

	private static ThirdPartySpeedTest instance = null;
	String logTag;
	String prefsName;
	String prefsDateKey;
	private volatile TestState state;
	private long defaultIntervalMs;
	/**
	 * Milliseconds since the epoch; 0 when no test has ever been recorded.
	 */
	private long lastTestTime;

	public ThirdPartySpeedTest() {
		logTag = ThirdPartySpeedTest.class.getName();
		prefsName = "third_party_speed_test";
		prefsDateKey = "speed_test_date";
		state = TestState.Done;
		defaultIntervalMs = 24 * 60 * 60 * 1000L;
		lastTestTime = 0L;
		SharedPreferences settings = AppContext.getContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Loaded from preferences so the interval still holds after the process restarts.
		lastTestTime = settings.getLong(prefsDateKey, 0L);
	}

	public synchronized static ThirdPartySpeedTest getInstance() {
		if (instance == null)
			instance = new ThirdPartySpeedTest();
		return instance;
	}

	public synchronized void startTestIfDue() {
		if (state == TestState.InProgress) {
			WnsLog.info(logTag, "third party speed testing..");
		} else if (!isTestDue()) {
			state = TestState.Done;
			WnsLog.info(logTag, "ignore third party speed test.");
		} else {
			startTest();
		}
	}

	public synchronized void startTest() {

		final ArrayList<String> urls = new ArrayList<String>();

		// load urls for speed test
		ConfigSettings appSettings = ConfigManager.getInstance().getSettings();
		if (appSettings != null) {

			Long urlNum = appSettings
					.getLong("ThirdPartySpeedTestUrlNum", 0L);

			// URLs are read from the keys ThirdPartySpeedTestUrlUrl0 up to N-1, where N is
			// ThirdPartySpeedTestUrlNum; empty entries are logged and skipped.
			for (int i = 0; i < urlNum; i++) {
				String key = "ThirdPartySpeedTestUrlUrl" + i;
				String url = (String) appSettings.get(key,
						null);
				if (!TextUtils.isEmpty(url)) {
					urls.add(url);
				} else {
					WnsLog.error(logTag,
							String.format("get settings key[%s] is empty", key));
				}
			}
		}

		// No start time is stored in this case, so a later call may try again at once.
		if (urls.isEmpty()) {
			WnsLog.error(logTag, "urls is empty.");
			state = TestState.Done;
			return;
		}

		// The start time is saved before probing, so a test that never finishes still counts
		// toward the interval.
		markTestStarted();

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Log.i(logTag, "third party speed test begin size = " + urls.size());

				ArrayList<SpeedResult> results = new ArrayList<SpeedResult>();
				for (String url : urls) {
					try {
						if (!TextUtils.isEmpty(url)) {
							long startTime = System.currentTimeMillis();
							final int httpCode = measureUrl(url);

							SpeedResult result = new SpeedResult();
							result.setUrl(url);
							result.setCmd(stripQuery(url));
							result.setResult(httpCode);
							// The time covers the whole HttpProbe request, from connecting to the
							// returned code.
							result.setTimeCost(System.currentTimeMillis()
									- startTime);
							WnsLog.info(logTag, result.toString());
							results.add(result);
						}
					} catch (Exception e) {
						WnsLog.debug(logTag, "speed test one service fail");
					}
				}

				onTestFinished(results);
				urls.clear();
			}
		});
	}

	private void markTestStarted() {
		state = TestState.InProgress;
		SharedPreferences settings = AppContext.getContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		lastTestTime = System.currentTimeMillis();
		editor.putLong(prefsDateKey, lastTestTime);
		editor.commit();
	}

	private void onTestFinished(ArrayList<SpeedResult> results) {
		state = TestState.Done;

		SessionStatistics.getInstance().reportSessionRecords(results);
	}

	private HttpProbe.NetworkType getNetworkType() {
		// Returns null when no network is available.
		if (DeviceNetwork.isAvailable()) {
			return HttpProbe.NetworkType.DEFAULT;
		}

		return null;
	}

	private int measureUrl(String url) {
		int httpCode = 0;

		WnsLog.debug(logTag, "start test url=" + url);

		httpCode = HttpProbe.request(url, "GET", "", false, getNetworkType());
		return httpCode;
	}

	/**
	 * Due only when the current time is before ThirdPartySpeedTestExpire and more than the
	 * interval has passed since the last test. The interval is never less than one day. With the
	 * default expire of 0 it is never due. Example: a 2-day interval, a last test 3 days ago and
	 * expire set to tomorrow make it due.
	 */
	private boolean isTestDue() {
		long interval = defaultIntervalMs;
		long expire = 0;
		ConfigSettings appSettings = ConfigManager.getInstance().getSettings();
		if (appSettings != null) {

			interval = appSettings.getLong("ThirdPartySpeedTestInterval",
					defaultIntervalMs);
			// not less than 1 day
			if (interval < defaultIntervalMs) {
				interval = defaultIntervalMs;
			}
			
			expire = appSettings.getLong("ThirdPartySpeedTestExpire", 0L);
		}
		
		WnsLog.info(logTag, "Expire = " + expire + ",InterVal = " + interval + ", theLastTestTime = " + lastTestTime);
		
		long cur = System.currentTimeMillis();
		if(cur >= expire){
			return false;
		}
		// Math.abs also lets a clock moved far back make the test due.
		long delta = Math.abs(cur - lastTestTime);
		if (delta > interval) {
			return true;
		}
		return false;
	}

	private String stripQuery(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}

		int end = url.indexOf("?", 1);
		if (end > 1) {
			url = url.substring(0, end);
		}
		return url;
	}
}
