/*
 * Tracks the connection type (none, Wi-Fi or mobile) and notifies InputPanelCallback listeners
 * when it changes. init() records the current type and registers a connectivity receiver on the
 * application context. Each broadcast re-reads the type, and onNetworkTypeChanged compares it with
 * the one kept in sLastType. The query methods read the system services on every call and need no
 * init().
 */
package com.tencent.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.common.BaseApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network: its state now, and the listeners told when it changes. init() starts the
 * watch at app start.
 */
public class NetworkUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * The list is copy-on-write, so a listener may add or remove listeners while being notified;
     * the running loop keeps its own snapshot.
     */
    private static final List<InputPanelCallback> sListeners = new CopyOnWriteArrayList<>();
    private static int sLastType = TYPE_NONE;
    private static boolean sInited;

    public static synchronized void init() {
        // Only the first call registers a receiver. The receiver is never unregistered and lives
        // as long as the application context.
        if (sInited) {
            return;
        }
        sInited = true;
        // The type is recorded first, so a broadcast that reports the same type notifies nobody,
        // for example one arriving right after registration.
        sLastType = getNetworkType();
        BaseApplication.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // onReceive runs on the main thread, so the listeners are called there too.
                onNetworkTypeChanged(getNetworkType());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void addListener(Context context, InputPanelCallback listener) {
        // A listener that is already present is not added twice, so it is called once per change.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(InputPanelCallback listener) {
        sListeners.remove(listener);
    }

    static void onNetworkTypeChanged(int type) {
        int last = sLastType;
        // The new type is stored before the comparison, so it always becomes the baseline, even
        // when nobody is notified.
        sLastType = type;
        if (last == type) {
            return;
        }
        // info names the new type, so a move from Wi-Fi to none passes "none", even to onWifiLost.
        String info = getNetworkName(type);
        // A move from Wi-Fi to mobile, for example, gives each listener onNetWifi2Mobile,
        // onWifiLost, onMobileNetConnected and onNetworkChanged, all with "mobile".
        for (InputPanelCallback l : sListeners) {
            if (type == TYPE_WIFI) {
                if (last == TYPE_MOBILE) {
                    l.onNetMobile2Wifi(info);
                } else {
                    l.onNetNone2Wifi(info);
                }
                l.onWifiConnected(info);
            } else if (type == TYPE_MOBILE) {
                if (last == TYPE_WIFI) {
                    l.onNetWifi2Mobile(info);
                    l.onWifiLost(info);
                } else {
                    // Here last can only be TYPE_NONE, since equal types returned earlier.
                    l.onNetNone2Mobile();
                }
                l.onMobileNetConnected(info);
            } else {
                if (last == TYPE_WIFI) {
                    l.onNetWifi2None(info);
                    l.onWifiLost(info);
                } else {
                    // Here last can only be TYPE_MOBILE.
                    l.onNetMobile2None();
                }
                l.onNetworkLost(info);
            }
            l.onNetworkChanged(info);
        }
    }

    private static NetworkInfo activeInfo() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no context or no service, the active network counts as absent.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static int getNetworkType() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Every connected type other than Wi-Fi, ethernet for example, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    private static String getNetworkName(int type) {
        return type == TYPE_WIFI ? "wifi" : type == TYPE_MOBILE ? "mobile" : "none";
    }

    public static boolean isNetworkAvailable() {
        return getNetworkType() != TYPE_NONE;
    }

    public static boolean isWifi() {
        return getNetworkType() == TYPE_WIFI;
    }

    /**
     * Media plays by itself only on Wi-Fi.
     */
    public static boolean canAutoPlay() {
        // The type is read afresh on each call.
        return isWifi();
    }

    public static String getWifiInfo() {
        Context context = BaseApplication.getContext();
        WifiManager wm = context != null
                ? (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : null;
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        // Gives "ssid,rssi" as the system reports them, or "" when the service or the connection
        // info is missing.
        return info == null ? "" : info.getSSID() + "," + info.getRssi();
    }

    /**
     * The operator of the mobile network, as the key of the settings kept per network.
     */
    public static String getMobileKey() {
        Context context = BaseApplication.getContext();
        TelephonyManager tm = context != null
                ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        // The operator is the MCC plus MNC code; when it is unknown, the key is just "mobile_".
        String operator = tm != null ? tm.getNetworkOperator() : null;
        return "mobile_" + (operator == null ? "" : operator);
    }

    public static String getSignalInfo() {
        // Returns either the Wi-Fi form or the operator key, chosen by the type at this moment.
        return isWifi() ? getWifiInfo() : getMobileKey();
    }
}
