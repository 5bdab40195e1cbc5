/*
 * Builds and caches a device description as '&'-joined key=value pairs. It covers device id,
 * model, OS release and API level, network type, screen size and density, manufacturer, package
 * name, Android id, ROM words, CPU count and frequency, and total memory. The fixed part is cached
 * in cachedInfo and rebuilt only when forced, which happens on each network state change through
 * the registered listener. The suffix is recomputed on every call: stored and in-memory extras
 * plus the foreground or background state.
 */
package com.tencent.wns.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.base.os.PropertyReader;
import com.tencent.base.os.net.DeviceNetwork;
import com.tencent.base.os.net.NetworkState;
import com.tencent.base.os.net.NetworkStateListener;
import com.tencent.base.os.net.ScState;
import com.tencent.base.util.StringHelper;
import com.tencent.wns.data.Preferences;
import com.tencent.wns.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceInfo implements NetworkStateListener {
	private static DeviceInfo instance = new DeviceInfo();
	private String cachedInfo = null;

	private String deviceIdCache = null;

	private Map<String, String> extras = null;

	private DeviceInfo() {
		extras = new HashMap<String, String>();
		DeviceNetwork.addListener(this);
	}

	public synchronized static DeviceInfo getInstance() {
		return instance;
	}

	/**
	 * 创建设备信息头
	 * 
	 * @param force
	 *            是否强制更新设备信息
	 */
	public synchronized String build(boolean force) {
		// The cached prefix is reused unless forced. The suffix is still rebuilt because extras
		// and process state can change between calls.
		if (!force && !TextUtils.isEmpty(cachedInfo)) {
			return cachedInfo + buildSuffix() + "&";
		}

		Context ctx = com.tencent.base.AppContext.getContext();
		if (null == ctx) {
			return cachedInfo + buildSuffix() + "&";
		}

		WindowManager wmgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		TelephonyManager telMgr = (TelephonyManager) com.tencent.base.AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		if (wmgr != null && wmgr.getDefaultDisplay() != null) {
			wmgr.getDefaultDisplay().getMetrics(metrics);
		}
		StringBuilder bulider = new StringBuilder();
		try {
			String deviceId = null;
			// The id is found in this order: the cached value, the client's device map entry, then
			// the telephony id. Only an id from the map is cached here, so a telephony id is
			// looked up again on each rebuild.
			if (!TextUtils.isEmpty(deviceIdCache)) {
				deviceId = deviceIdCache;
			} else {
				Map deviceInfo = com.tencent.base.AppContext.getClient().getDeviceInfoMap();
				if (deviceInfo != null && !deviceInfo.isEmpty()) {
					if (deviceInfo.containsKey("KEY_WNS_BUSI_DEVICE_ID")) {
						deviceId = (String) deviceInfo.get("KEY_WNS_BUSI_DEVICE_ID");
					}
				}

				if (TextUtils.isEmpty(deviceId)) {
					deviceId = telMgr.getDeviceId();
				} else {
					deviceIdCache = deviceId;
				}
			}

			// 尽量获取deviceId
			if (TextUtils.isEmpty(deviceId)) {
				bulider.append("i=").append("N/A").append('&');
			} else {
				bulider.append("i=").append(deviceId).append('&');
			}
		} catch (Exception e) {
			bulider.append("i=").append("N/A").append('&');
		}

		bulider.append("m=").append(Build.MODEL) //
				.append('&').append("o=").append(Build.VERSION.RELEASE) //
				.append('&').append("a=").append(Build.VERSION.SDK_INT) //
				.append('&');

		String networkType;
		NetworkState networkInfo = DeviceNetwork.getCurrentState();
		// Any network type without a case here is reported as wan.
		switch (networkInfo.getType()) {
			case WIFI:
				networkType = "wifi";
				break;
			case MOBILE_2G:
				networkType = "2g";
				break;
			case MOBILE_3G:
				networkType = "3g";
				break;
			case MOBILE_4G:
				networkType = "4g";
				break;
			case ETHERNET:
				networkType = "ethernet";
				break;
			default:
				networkType = "wan";
				break;
		}

		bulider.append("n=").append(networkType) //
				.append('&').append("sc=").append(ScState.isEnabled() ? "1" : "0") //
				.append('&').append("sd=").append("0") //
				.append('&').append("p=").append(metrics.widthPixels).append('*').append(metrics.heightPixels) //
				.append('&').append("f=").append(Build.MANUFACTURER) //
				.append("&").append("d=").append(metrics.density) //
				.append("&").append("pid=").append(com.tencent.base.AppContext.getContext().getPackageName());

		bulider.append("&").append("aid=").append(getAndroidId());

		bulider.append("&").append("rom=").append(getRomVersion());

		bulider.append("&").append("cc=").append(PerformanceUtil.getCpuCount());
		bulider.append("&").append("cf=").append(PerformanceUtil.getMaxCpuFreq());
		bulider.append("&").append("mm=").append(PerformanceUtil.getTotalMemory());

		bulider.append("&");

		// Only the text up to here is cached. buildSuffix output is appended fresh on each return.
		cachedInfo = bulider.toString();

		String str = cachedInfo + buildSuffix() + "&";

		Logger.log(4, "DeviceInfos", "device=" + str, null);

		return str;
	}

	/**
	 * 在device info尾部加入appState和extra
	 */
	private String buildSuffix() {
		// appState is 1 in the foreground and 0 in the background.
		int ar = com.tencent.wns.service.ProcessState.isBackground() ? 0 : 1;
		return getExtras() + "&appState=" + ar;
	}

	@Override
	public void onNetworkStateChanged(NetworkState old, NetworkState networkInfo) {
		// 网络状态变化时重建设备信息
		build(true);
	}

	/**
	 * 取ro.build.description的第2、3段，以逗号连接
	 */
	private String getRomVersion() {
		String rom = PropertyReader.get("ro.build.description", "", 1500);
		return parseRom(rom);
	}

	private String parseRom(String rom) {
		String obrand = "";
		String omodel = "";
		if (!StringHelper.isEmpty(rom)) {
			// The text is split on runs of whitespace and needs at least three words. For "a b c
			// d" it returns "b,c"; shorter or empty input gives an empty string.
			String[] words = rom.split("\\s+");
			if (words.length > 2) {
				obrand = words[1];
				omodel = words[2];

				obrand = obrand + "," + omodel;
			}
		}
		return obrand;
	}

	/**
	 * 拼接配置中保存的extra和内存中的extra，形如 a=xxx&b=yyy&
	 */
	private String getExtras() {
		// A '&' is added to the stored string only when it is non-empty, and each in-memory pair
		// then adds key=value&. With stored "x=1" and extra y=2 the result is "x=1&y=2&".
		String extraBackup = Preferences.getString("extra_deviceinfos", "");
		if (!TextUtils.isEmpty(extraBackup)) {
			extraBackup += "&";
		}

		// The map is locked because putExtra can run on another thread and HashMap is not
		// thread-safe.
		synchronized (extras) {
			Iterator<Entry<String, String>> itor = extras.entrySet().iterator();
			while (itor.hasNext()) {
				Entry<String, String> entry = itor.next();
				extraBackup += entry.getKey() + "=" + entry.getValue() + "&";
			}

			return extraBackup;
		}
	}

	/**
	 * Overwrites the stored extras string instead of merging. It is read again on every suffix
	 * build and is not cached.
	 */
	public void saveExtras(String extra) {
		Preferences.putString("extra_deviceinfos", extra).commit();
	}

	public String getAndroidId() {
		String aid = "";
		try {
			aid = android.provider.Settings.System.getString(com.tencent.base.AppContext.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		} catch (Throwable t) {
			aid = "";
		}
		return aid;
	}

	public void putExtra(String key, String value) {
		synchronized (extras) {
			extras.put(key, value);
		}
	}

	/**
	 * The next forced build uses this id. A non-forced build keeps the cached string that holds
	 * the old id.
	 */
	public synchronized void setDeviceId(String deviceId) {
		deviceIdCache = deviceId;
	}
}
