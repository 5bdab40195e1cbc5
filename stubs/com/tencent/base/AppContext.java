/*
 * Stand-in for the WNS base library's AppContext (a private library of the maker, not served):
 * the members the client calls. The WNS service runs in this process here, so bindService
 * connects com.tencent.wns.service.WnsMain in-process (like Android does for a local service).
 */
package com.tencent.base;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.tencent.base.util.ProcessUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AppContext {

    /** What the host app tells the WNS library. */
    public interface HostInfo {
        void onGuidUpdated(String newGuid);

        File getWnsDir();

        Map<String, String> getExtraInfo();

        void putInfo(String key, String info);

        void putExtra(String key, String info);

        int getMode();

        Settings getSettings();
    }

    /** Settings the host may hand over; null means defaults. */
    public interface Settings {
    }

    /** What the library asks of the host. */
    public static class HostCallback {
        public void showAlert(String title, String message) {
            Log.w("AppContext", title + ": " + message);
        }

        public void report(String key, String value) {
            Log.i("AppContext", "report " + key + " " + value);
        }
    }

    private static Context context;
    private static HostInfo hostInfo;
    private static WnsAppInfo appInfo;
    private static volatile boolean wnsInitialized;
    private static final HostCallback hostCallback = new HostCallback();
    private static HandlerThread serviceThread;
    private static final Map<ServiceConnection, Service> boundServices = new HashMap<>();

    private AppContext() {
    }

    public static void init(Context ctx, HostInfo info, WnsAppInfo wnsAppInfo) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        hostInfo = info;
        appInfo = wnsAppInfo;
        wnsInitialized = true;
    }

    public static boolean isWnsInitialized() {
        return wnsInitialized;
    }

    public static Context getContext() {
        if (context == null) {
            context = com.tencent.common.BaseApplication.getContext();
        }
        return context;
    }

    public static Context get() {
        return getContext();
    }

    public static HostInfo getHostInfo() {
        return hostInfo;
    }

    public static WnsAppInfo getAppInfo() {
        return appInfo;
    }

    public static HostCallback getHostCallback() {
        return hostCallback;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getProcessName() {
        return ProcessUtils.getProcessName(getContext());
    }

    public static boolean isDebug() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Looper of the WNS service side. */
    public static synchronized Looper getLooper() {
        if (serviceThread == null) {
            serviceThread = new HandlerThread("Tencent_Wns.Service");
            serviceThread.start();
        }
        return serviceThread.getLooper();
    }

    /**
     * Nothing is started and the intent's component comes straight back, unlike
     * Context.startService.
     */
    public static ComponentName startService(Intent intent) {
        return intent.getComponent();
    }

    /**
     * Stops nothing and always reports success, unlike Context.stopService.
     */
    public static boolean stopService(Intent intent) {
        return true;
    }

    /**
     * Creates the named service in this process and hands its binder to conn on the service
     * looper, as the system does for a bound service.
     */
    public static boolean bindService(Intent intent, final ServiceConnection conn, int flags) {
        final ComponentName name = intent.getComponent();
        final Service service;
        final IBinder binder;
        try {
            // Every bind creates a new service object, whereas Android binds further clients to
            // the one running instance.
            service = (Service) Class.forName(name.getClassName()).newInstance();
            service.onCreate();
            binder = service.onBind(intent);
        } catch (Exception e) {
            Log.e("AppContext", "bindService " + name, e);
            return false;
        }
        synchronized (boundServices) {
            boundServices.put(conn, service);
        }
        // Android delivers onServiceConnected on the main thread; here it runs on the service
        // looper thread.
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                conn.onServiceConnected(name, binder);
            }
        });
        return true;
    }

    /**
     * Android destroys a bound service only when its last client unbinds; here each connection
     * owns its own service, which is destroyed at once.
     */
    public static void unbindService(ServiceConnection conn) {
        Service service;
        synchronized (boundServices) {
            service = boundServices.remove(conn);
        }
        if (service != null) {
            service.onDestroy();
        }
    }
}
