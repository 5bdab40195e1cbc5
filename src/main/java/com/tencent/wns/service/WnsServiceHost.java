/*
 * Starts, binds and keeps a connection to a background service component, and forwards requests,
 * settings and account calls to it through the RemoteService binder interface. Each request is
 * wrapped in a PendingRequest. The invoker worker thread sends it, and a shared set tracks it with
 * a timeout posted on the timeout thread. Replies come back on the callback thread, where a
 * BizCallbackMonitor reports any listener that blocks for ten seconds. Binding runs under this
 * host's lock. getRemoteService waits on bindLock until onServiceConnected stores the binder and
 * notifies, and it retries, unbinds and finally gives up with an error code. Messages from the
 * service arrive on the notifier thread and are passed to the registered Observers.
 */
package com.tencent.wns.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.AppContext;
import com.tencent.base.debug.CostLog;
import com.tencent.base.os.WorkerThread;
import com.tencent.base.util.DebugUtils;
import com.tencent.base.util.MapUtils;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.config.ConfigSettings;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.Option;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteCallbacks;
import com.tencent.wns.ipc.RemoteService;
import com.tencent.wns.ipc.WnsIpcProtocol;
import com.tencent.wns.log.Logger;
import com.tencent.wns.network.Operator;
import com.tencent.wns.report.ReportBuilder;
import com.tencent.wns.report.ReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.Set;

/**
 * Extends Observable so that service events can be broadcast to listeners. Implements
 * ServiceConnection so that the platform calls onServiceConnected and onServiceDisconnected on
 * this object after bindService.
 */
public class WnsServiceHost extends Observable implements ServiceConnection {
    /**
     * Server override built by setCustomizeServer. onServiceConnected sends it to the service,
     * possibly as null, through pushServerInfo.
     */
    protected CustomizeServer customizeServer;

    /**
     * Binder proxy to the service, or null while unbound. onServiceConnected sets it and
     * stopAndUnbindService clears it. It is volatile because the invoker, timeout and caller
     * threads read it without holding the host lock.
     */
    private volatile RemoteService remoteService;

    /**
     * Time the last rare bind-failure report was sent through the host callback. Because it is
     * static, the two-hour minimum gap applies across all hosts in the process.
     */
    private static long lastBindReportTime;

    /**
     * Passed to the service as the "onStartCommandReturn" extra each time prepareService starts
     * it.
     */
    private int startFlag;

    /**
     * Integer.MIN_VALUE is the sentinel for "no setClientInfo result". onServiceConnected treats
     * that value as a failed connection and unbinds.
     */
    private volatile int clientInfoResult = Integer.MIN_VALUE;

    /**
     * True from a successful bindService until onServiceConnected. While it is set,
     * startServiceFor returns true at once instead of binding again, so concurrent starts collapse
     * into one bind.
     */
    private volatile boolean connecting = false;

    /**
     * Monitor that getRemoteService waits on and that onServiceConnected notifies after every
     * connection attempt, whether it succeeded or failed.
     */
    private volatile Object bindLock = new Object();

    /**
     * Checked by onServiceDisconnected. When it is false, a lost connection is only unbound and no
     * restart is scheduled. Each startServiceFor sets it back to true.
     */
    private volatile boolean reconnectOnDisconnect = true;

    /**
     * Runs on the notifier thread for messages the service sends through the notifier messenger.
     * Internal messages are consumed here and every other message is broadcast to observers.
     * Returning false means the Handler's own handleMessage still runs afterwards.
     */
    private Handler.Callback eventCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (handleInternalMessage(message)) return false;

            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            notifyObservers(message);
            return false;
        }
    };

    /**
     * The invoker, timeout and callback threads are only used to run posted Runnables, so their
     * message callbacks do nothing.
     */
    private Handler.Callback invokerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    };

    private Handler.Callback timeoutCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    };

    private Handler.Callback bizCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            return false;
        }
    };

    /**
     * Its Messenger is handed to the service in setClientInfo, so service-side events arrive on
     * this thread.
     */
    private WorkerThread notifierThread;

    /**
     * Runs RemoteCallTasks one at a time in posting order. A task that calls getRemoteService can
     * hold this thread for many seconds while binding, which delays every remote write behind it.
     */
    private WorkerThread invokerThread;

    /**
     * Carries the PendingRequest timeouts (posted with the request itself as token), the
     * BizCallbackMonitor checks and the reconnect task after a disconnect.
     */
    private WorkerThread timeoutThread;

    /**
     * Delivers service replies to listeners one at a time, away from the binder thread that
     * received them.
     */
    private WorkerThread callbackThread;

    /**
     * Start time of the listener callback that is running now, or 0 when none is running. A
     * monitor compares this value with its own copy to tell whether the same callback is still
     * running.
     */
    private volatile long bizGuardTime = 0L;

    /**
     * Disconnects since the last PendingRequest.send reset it to 0. A restart after a disconnect
     * is attempted only while this count is below 3.
     */
    private volatile int disconnectCount = 0;

    protected String serverIp = null;

    protected String debugIpKey = "wns.debug.ip";

    /**
     * Null means unset. When it is set, onServiceConnected sends it as "idle.timespan" each time a
     * connection is made.
     */
    protected Boolean backgroundMode = null;

    /**
     * Holds the configuration delivered through configListener. The bind wait bounds are taken
     * from it.
     */
    private ConfigSettings configStore = new ConfigSettings();

    /**
     * Bounds used by getRemoteService's slow path, with defaults of 20 s and 60 s. They are
     * reloaded from Option each time that path runs, but only after the initial wait has already
     * been read from the old minimum, so a new minimum takes effect on the following slow path.
     */
    private long minBindWaitMillis = 20 * 1000L;
    private long maxBindWaitMillis = 60 * 1000L;

    /**
     * Used to post the restart-the-device alert onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Client client;

    /**
     * When it is non-null, sendRequest attaches it to each request before sending.
     */
    private ArrayList<String> filterList = null;

    /**
     * Requests that have a listener and are waiting for an answer. The set's own monitor guards
     * it. Entries leave through markFinished(true), completePendingRequests or
     * completeTimedOutRequests.
     */
    private HashSet<PendingRequest> pendingRequests;

    /**
     * Device info entries remembered so that resendExtraInfos can replay them after every
     * connection. Setting a key again replaces its value.
     */
    private Map<String, String> extraInfos = new HashMap<String, String>();

    /**
     * Labels that only appear in the start and stop log lines. toString returns the label rather
     * than the constant name.
     */
    private enum ConnectReason {
        UserCall("用户调用"),
        Restart("断开后重连"),
        Disconnect("服务主动断开"),
        ClientError("发生错误断开"),
        RemoteDead("服务挂了"),
        SystemFatal("服务启动失败");

        @Override
        public String toString() {
            return reason;
        }

        private String reason;

        ConnectReason(String reason) {
            this.reason = reason;
        }

    }

    /**
     * Runnable run on the invoker thread around a remote call. On DeadObjectException it unbinds
     * and runs itself again, so execute calls getRemoteService once more and rebinds. Other
     * RemoteExceptions are logged and dropped. Runtime exceptions are not caught.
     */
    protected abstract class RemoteCallTask implements Runnable {
        public abstract void execute() throws RemoteException;

        @Override
        public void run() {
            try {
                execute();
            } catch (DeadObjectException doe) {
                // remote process died: drop the binding and try again
                stopServiceFor(ConnectReason.RemoteDead);
                run();
            } catch (RemoteException re) {
                WnsLog.error("WnsClient", "Remote Code Exception : ", re);
            }
        }

    }

    /**
     * One IPC request. The same object serves as the binder callback passed to the service and as
     * the timeout Runnable posted on the timeout thread. Its run() is the failure path, which
     * reports resultCode to the listener's onTimeout.
     */
    protected class PendingRequest extends IRemoteCallback.Stub implements Runnable {

        private WnsIpcProtocol request;
        private RemoteCallbacks.RemoteCallbackBase listener;
        private int commandCode;

        // default timeout is set to 150s
        private long timeoutMillis = 150 * 1000;
        /**
         * Once true, the listener is not called again. It is read and written under this object's
         * monitor.
         */
        protected volatile boolean finished = false;
        /**
         * True only after invoke has returned for this request. completeTimedOutRequests uses it
         * to pick out the requests already handed to a service that has since been lost.
         */
        protected volatile boolean inFlight = false;

        /**
         * Code passed to onTimeout. It stays 528 unless a bulk completion sets it, such as 583
         * before a logout or 528 after a disconnect.
         */
        public int resultCode = 528;

        public PendingRequest(int commandCode, WnsIpcProtocol request, RemoteCallbacks.RemoteCallbackBase listener, long timeoutMillis) {
            setCommandCode(commandCode);
            setRequest(request);
            setListener(listener);
            setTimeoutMillis(timeoutMillis);
            // finished already starts false, so this returns at once without touching the pending
            // set.
            markFinished(false);
        }

        public PendingRequest(int commandCode, WnsIpcProtocol request, RemoteCallbacks.RemoteCallbackBase listener) {
            this(commandCode, request, listener, 150000L);
        }

        /**
         * Resets the disconnect counter so a later disconnect may restart the service again. Only
         * requests with a listener get a timeout and a pending entry, so a request without one is
         * sent once and never failed. The actual invoke is queued on the invoker thread.
         */
        public void send() {
            disconnectCount = 0;

            if (listener != null)
                addPendingRequest(this);

            postToInvoker(new RemoteCallTask() {

                @Override
                public void execute() throws RemoteException {
                    // A request that timed out or was completed in bulk before the invoker reached
                    // it is not sent at all.
                    if (isFinished())
                        return;

                    // May block the invoker thread while getRemoteService binds or waits for a
                    // connection.
                    RemoteService remoteService = getRemoteService();

                    if (remoteService != null) {
                        // inFlight is false during the call and true only after invoke returns. If
                        // invoke throws, it stays false and disconnect cleanup does not pick this
                        // request.
                        PendingRequest.this.setInFlight(false);
                        remoteService.invoke(commandCode, getRequest().toBundle(), PendingRequest.this);
                        PendingRequest.this.setInFlight(true);
                    } else {
                        // No binder could be obtained, so the request fails right away. run()
                        // hands resultCode (528 unless it was changed) to onTimeout, and
                        // markFinished(true) drops the request from the pending set together with
                        // its timeout.
                        timeoutThread.getHandler().removeCallbacks(this, this);
                        PendingRequest.this.run();
                    }
                }

            });
        }

        @Override
        public void onCallback(final Bundle rsp) {
            callbackThread.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    // Stamps the start of this callback. The monitor started below holds the same
                    // value and reports only if the field still equals it ten seconds later.
                    bizGuardTime = System.currentTimeMillis();
                    WnsLog.error("WnsClient", "bizcallback begin, guard = " + bizGuardTime
                            + ", args = " + request);

                    BizCallbackMonitor monitor = new BizCallbackMonitor(bizGuardTime);
                    monitor.start();

                    try {
                        RemoteCallbacks.RemoteCallbackBase listener = PendingRequest.this.listener;
                        // A request that already timed out is skipped. A listener that returns
                        // true ends the request, which removes its timeout and pending entry.
                        // Returning false keeps it pending, so later replies still reach the
                        // listener and the timeout still stands.
                        if (listener != null && !isFinished()) {
                            boolean finished = listener.onRemoteCallback(request, rsp);
                            if (finished) {
                                PendingRequest.this.markFinished(finished);
                            }
                        }
                    } catch (Exception e) {
                        // Listener exceptions are logged here so they cannot stop the callback
                        // thread or skip the monitor cleanup below.
                        WnsLog.error("Binder", "Remote Exception Protection : ", e);
                    }

                    // Removes the pending ten-second check. If the callback ran longer, the
                    // monitor has already reported it.
                    monitor.stop();

                    WnsLog.error("WnsClient", "bizcallback end, guard = " + bizGuardTime
                            + ",cost(ms) = " + (System.currentTimeMillis() - bizGuardTime));

                    // Clearing the guard means a monitor from this callback that is still queued
                    // no longer matches and stays silent.
                    bizGuardTime = 0L;
                }
            });
        }

        @Override
        public void run() {
            RemoteCallbacks.RemoteCallbackBase listener = this.listener;
            if (listener != null && !isFinished()) {
                markFinished(true);
                listener.onTimeout(request, resultCode);
            }
        }

        public final WnsIpcProtocol getRequest() {
            return request;
        }

        public final void setRequest(WnsIpcProtocol request) {
            this.request = request;
        }

        public final void setListener(RemoteCallbacks.RemoteCallbackBase listener) {
            this.listener = listener;
        }

        public final void setCommandCode(int commandCode) {
            this.commandCode = commandCode;
        }

        public void setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        public long getTimeoutMillis() {
            return timeoutMillis;
        }

        private boolean isFinished() {
            synchronized (this) {
                return finished;
            }
        }

        /**
         * Does nothing when the value is unchanged. Setting it to true also cancels the timeout
         * and removes the request from the pending set.
         */
        private void markFinished(boolean finished) {
            if (this.finished == finished) {
                return;
            }

            synchronized (this) {
                this.finished = finished;
            }

            if (finished) {
                removePendingRequest(this);
            }
        }

        public boolean isInFlight() {
            return inFlight;
        }

        public void setInFlight(boolean inFlight) {
            this.inFlight = inFlight;
        }

    }

    /**
     * Watchdog posted on the timeout thread for each listener callback. It logs and reports the
     * callback thread's stack when that callback is still running after ten seconds.
     */
    protected class BizCallbackMonitor implements Runnable {
        private long guardTime = 0L;

        /**
         * The threshold sent in the report. start posts the check with the same 10 s delay.
         */
        private long timeoutMillis = 10 * 1000L;

        public BizCallbackMonitor(long guardTime) {
            this.guardTime = guardTime;
        }

        @Override
        public void run() {
            // Example: a callback stamped T is still running at T+10 s, so bizGuardTime is still T
            // and a report follows. If the field is 0 or holds a newer stamp, that callback has
            // ended and nothing is reported.
            if (guardTime != bizGuardTime)
                return;

            // The exception takes the callback thread's current stack, so the log and report show
            // where the listener is blocked rather than where the monitor runs.
            Throwable e = new RuntimeException("business callback timeout, please check!");
            try {
                e.setStackTrace(callbackThread.getThread().getStackTrace());
                WnsLog.error("BizCallbackMonitor",
                        "bizCenter thread blocking, asyncDealGuard = " + guardTime, e);

                // wns.callback.monitor
                String stackInfo = Log.getStackTraceString(e);
                // Builds a report under the "wns.callback.monitor" name with the threshold, the
                // elapsed time, a zero code and the stack text. It is flushed and uploaded
                // immediately.
                ReportBuilder b = ReportManager.getInstance().newBuilder();
                b.put(9, timeoutMillis);
                b.put(10, "wns.callback.monitor");

                // Measured from the callback start, so it is at least about ten seconds here.
                long timeCostMillis = System.currentTimeMillis() - guardTime;
                b.put(12, timeCostMillis);
                b.put(11, 0);
                b.put(17, stackInfo);
                ReportManager.getInstance().report(b);
                ReportManager.getInstance().flush();
                ReportManager.getInstance().upload();
            } catch (Throwable e0) {
                WnsLog.error("WnsClient", "BizCallbackMonitor", e0);
            }
        }

        public void start() {
            // The monitor itself is the token, which lets stop remove exactly this check.
            timeoutThread.getHandler().postDelayed(this, 10 * 1000);
        }

        public void stop() {
            timeoutThread.getHandler().removeCallbacks(this, this);
        }
    }

    /**
     * Creates none of the worker threads and no pending set. Only the Client constructor sets them
     * up.
     */
    protected WnsServiceHost() {
    }

    /**
     * Logs a traced error when called outside the main process but still continues. It then
     * creates the four worker threads and the pending set and registers the config listener as an
     * observer, so config updates reach it through notifyObservers.
     */
    public WnsServiceHost(Client client) {
        long start = System.currentTimeMillis();
        String uiProcessName = ProcessUtils.getProcessName(AppContext.getContext());
        if (!TextUtils.isEmpty(uiProcessName) && !ProcessUtils.isMainProcess(AppContext.getContext())) {
            WnsLog.error("WnsClient", "", DebugUtils.trace("call this from main proc!,curr proc name is " + uiProcessName));
        }

        setClient(client);

        notifierThread = new WorkerThread("Tencent_Wns.Event.Notifier", true, 10,
                eventCallback);
        invokerThread = new WorkerThread("Tencent_Wns.Service.Invoker", true, 0,
                invokerCallback);
        timeoutThread = new WorkerThread("Tencent_Wns.Timeout.Monitor", true, 0,
                timeoutCallback);

        callbackThread = new WorkerThread("Tencent_Wns.Service.callback", true, 0,
                bizCallback);

        pendingRequests = new HashSet<PendingRequest>();
        this.addObserver(configListener);

        CostLog.log("WnsServiceHost init cost=" + (System.currentTimeMillis() - start));

    }

    /**
     * Consumes messages with what 12 by passing arg1 to reportStatus, which keeps them away from
     * observers. Subclasses can override it to consume more.
     */
    protected boolean handleInternalMessage(Message message) {
        if (message.what == 12) {
            ReportManager.getInstance().reportStatus(message.arg1);
            return true;
        }
        return false;
    }

    /**
     * Starts the service component explicitly before binding, so it runs as a started service and
     * not only while bound. That is why stopAndUnbindService also calls stopService. Failures are
     * only logged.
     */
    private void prepareService() {
        try {
            Intent mainService = new Intent();
            mainService.putExtra("start_source", 0);
            mainService.putExtra("onStartCommandReturn", startFlag);
            mainService.setComponent(new ComponentName(AppContext.getContext(), "com.tencent.wns.service.WnsMain"));

            WnsLog.info("WnsClient", "Service Prepared as <" + AppContext.startService(mainService)
                    + "> with flag = " + mainService.getFlags());
        } catch (Exception e) {
            WnsLog.error("WnsClient", "initService failed", e);
        }
    }

    /**
     * 启动服务.
     *
     * @param callback
     * @return
     */
    public boolean startService(StartCallback callback) {
        // Runs synchronously on the caller's thread. The callback receives Success or SystemError
        // before this returns.
        return startServiceWithCallback(true, callback);
    }

    private boolean startServiceWithCallback(boolean async, StartCallback callback) {
        long start = System.currentTimeMillis();
        boolean ok;
        try {
            ok = startServiceFor(ConnectReason.UserCall);
        } catch (Exception e) {
            WnsLog.error("WnsClient", "startService(Reason.Restart) exception  :", e);
            ok = false;
        }

        if (callback != null) {
            callback.onResult(ok ? StartResult.Success : StartResult.SystemError);
        }

        CostLog.log("startService  cost="
                + (System.currentTimeMillis() - start));
        return ok;
    }

    /**
     * Runs under the host lock. It returns true without binding while a connection is already
     * pending. Otherwise it starts the service and binds, retrying once after 100 ms. If both
     * binds fail, it unbinds, posts a fake onServiceConnected with a null binder 200 ms later so
     * that waiters on bindLock wake up, and returns false.
     */
    private boolean startServiceFor(ConnectReason reason) {
        synchronized (this) {
            WnsLog.warn("WnsClient", "Service START for " + reason);
            if (connecting) {
                WnsLog.warn("WnsClient", "I'm Connecting now, Take it Easy, Man?");
                return true;
            }

            reconnectOnDisconnect = true;

            prepareService();

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(AppContext.getContext(), "com.tencent.wns.service.WnsMain"));
            boolean ok = AppContext.bindService(intent, this, Context.BIND_AUTO_CREATE);

            if (!ok) {
                WnsLog.info("WnsClient", "bindService() first time failed!!");
                // try again after 100ms
                try {
                    // The sleep happens while holding the host lock, so other start and stop calls
                    // and the connection callbacks wait for it. An interrupt only cuts the sleep
                    // short.
                    java.lang.Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                ok = AppContext.bindService(intent, this, Context.BIND_AUTO_CREATE);

                if (!ok) {
                    WnsLog.info("WnsClient", "bindService() second time failed too!!");

                    stopServiceFor(ConnectReason.SystemFatal);
                    Handler handler = new Handler(AppContext.getLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WnsLog.info("WnsClient", "bindService() twice failed , then inform the client by called onServiceConnected()");
                            // With a null binder, onServiceConnected fails the ping, unbinds again
                            // and then notifies bindLock, so a getRemoteService loop moves on
                            // instead of waiting out its full 20 s.
                            WnsServiceHost.this.onServiceConnected(new ComponentName(AppContext.getContext(),
                                    "com.tencent.wns.service.WnsMain"), null);
                        }
                    }, 200);

                    return false;
                }
            }

            WnsLog.info("WnsClient", "bindService() success!!");

            // Both failure cases have returned already, so ok is true here. Marking the host as
            // connecting makes repeated starts before the callback return true without binding
            // again.
            if (ok) {
                connecting = true;
            }
            return ok;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this) {
            try {
                WnsLog.debug("WnsClient", "onServiceConnected, service=" + service);

                if (connecting) {
                    connecting = false;
                }

                remoteService = RemoteService.Stub.asInterface(service);

                boolean ok = remoteService != null ? remoteService.ping() : false;
                if (!ok) {
                    WnsLog.warn("WnsClient", "ping failed");
                    // After this, remoteService is null, so setClientInfo below is skipped.
                    stopServiceFor(ConnectReason.ClientError);
                }

                Bundle data = new Bundle();
                data.putParcelable("ipc.client.info", getClient());
                data.putParcelable("ipc.client.notifier",
                        notifierThread.getMessenger());
                data.putString("ipc.client.proc_name", ProcessUtils.getProcessName(AppContext.getContext()));

                if (isServiceBound()) {
                    // When the binder was dropped above, this call is skipped and the check below
                    // sees whatever value the field already held.
                    clientInfoResult = remoteService.setClientInfo(data);
                }

                if (clientInfoResult == Integer.MIN_VALUE) {
                    WnsLog.warn("WnsClient", "setClientInfo failed");
                    stopServiceFor(ConnectReason.ClientError);
                } else {
                    if (isServiceAlive()) {
                        // Like the two calls below, this only posts tasks to the invoker thread.
                        // They run after this method returns and fetch the binder again through
                        // getRemoteService.
                        pushServerInfo();
                    }

                    if (backgroundMode != null) {
                        WnsLog.info("WnsClient", "Set background => " + backgroundMode);
                        // The Boolean travels as the text "true" or "false".
                        setExtraParams("idle.timespan", String.valueOf(backgroundMode));
                    }

                    resendExtraInfos();
                }
            } catch (Exception e) {
                WnsLog.fatal("WnsClient", "", e);
                stopServiceFor(ConnectReason.ClientError);
            }

            if (remoteService != null) {
                WnsLog.debug("WnsClient", "onServiceConnected got a binder");
            }

            // Notified outside the try block so a waiting getRemoteService wakes up even after a
            // failed connection and can check remoteService itself.
            synchronized (bindLock) {
                bindLock.notifyAll();
            }
        }
    }

    /**
     * Takes the host lock, which Java lets a thread re-enter from the synchronized start and
     * connection methods. Any exception is logged rather than thrown.
     */
    private void stopServiceFor(ConnectReason reason) {
        synchronized (this) {
            try {
                WnsLog.warn("WnsClient", "Service STOP for " + reason);
                stopAndUnbindService();
            } catch (Exception e) {
                WnsLog.error("WnsClient", "", e);
            }
        }
    }

    /**
     * Clears connecting so the next start binds again. It unbinds and stops both service
     * components, each in its own try block so one failure does not skip the rest, and finally
     * drops the binder.
     */
    private void stopAndUnbindService() {
        WnsLog.warn("WnsClient", "stopAndUnbindService now");
        connecting = false;

        try {
            AppContext.unbindService(this);
        } catch (Exception e) {
            WnsLog.error("WnsClient", "", e);
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(AppContext.getContext(), "com.tencent.wns.service.WnsMain"));
            AppContext.stopService(intent);
        } catch (Exception e) {
            WnsLog.error("WnsClient", "", e);
        }
        try {
            //空转服务
            Intent intent2 = new Intent();
            intent2.setComponent(new ComponentName(AppContext.getContext(), "com.tencent.wns.export.EmptyService"));
            AppContext.stopService(intent2);
        } catch (Exception e) {
            WnsLog.error("WnsClient", "", e);
        }

        remoteService = null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (this) {
            disconnectCount += 1;

            stopServiceFor(ConnectReason.Disconnect);

            if (!reconnectOnDisconnect) {
                return;
            }

            timeoutThread.getHandler().postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {
                    // fail the requests that were already sent to the lost service
                    completeTimedOutRequests(528);
                    // This pause runs on the timeout thread, so timeouts and monitors queued there
                    // are delayed by up to half a second.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }

                    if (disconnectCount < 3) {
                        try {
                            startServiceFor(ConnectReason.Restart);
                        } catch (Exception e) {
                            WnsLog.error("WnsClient", "startService(Reason.Restart) exception  :",
                                    e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks only that a binder is held. It does not check that the service still answers.
     */
    public boolean isServiceBound() {
        return remoteService != null;
    }

    /**
     * Also pings the service. A dead binder or any other exception counts as not alive.
     */
    public boolean isServiceAlive() {
        try {
            return isServiceBound() && remoteService.ping();
        } catch (Exception e) {
            WnsLog.error("WnsClient", "Remote Service is Dead", e);
            return false;
        }
    }

    /**
     * Blocks the caller until a binder arrives or it gives up. With the defaults (20 s and 60 s),
     * it waits up to 20 s per round, unbinds after rounds 1 and 3, and on round 7 gives up with
     * 604 on KitKat or newer (605 otherwise), scheduling an alert. That makes about 120 s in
     * total. If the maximum is below the minimum, it stops only after 100 rounds.
     */
    public RemoteService getRemoteService() {
        if (remoteService == null) {
            final int retryTimes = 100;

            int currentRetryTimes = 0;
            long bindStartTime = System.currentTimeMillis();
            long currentWaitTime = minBindWaitMillis;
            this.minBindWaitMillis = Option.getLong("BindWaitTimeMin", 20 * 1000L);
            this.maxBindWaitMillis = Option.getLong("BindWaitTimeMax", 60 * 1000L);
            long totalWaitTime = currentWaitTime;
            boolean startResult = false;
            int errCode = 0;
            while (remoteService == null && currentRetryTimes++ < retryTimes) {
                try {
                    if (startResult) {//说明之前已经尝试拉起服务了
                        currentWaitTime -= 20 * 1000;
                        // currentWaitTime falls by 20 s per round after a successful start.
                        // Reaching zero means this wait window has been used up.
                        if (currentWaitTime <= 0) {//说明已经尝试等待一段时间了，看看直接处理方式
                            if (totalWaitTime >= maxBindWaitMillis
                                    && maxBindWaitMillis >= minBindWaitMillis) {
                                WnsLog.warn("WnsClient", "post delay to clean app user data");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    errCode = 604;

                                } else {
                                    errCode = 605;
                                }
                                mainHandler.postDelayed(new Runnable() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        WnsLog.warn("WnsClient", "warn user to restart device");
                                        AppContext.getHostCallback().showAlert("提示", "异常情况导致应用无法正常启动，请尝试重启手机解决问题");
                                    }
                                }, 10 * 1000);
                                break;
                            }
                            WnsLog.warn("WnsClient", "stop and unbind service ,wait time = " + totalWaitTime);
                            stopAndUnbindService();
                            // Each unbind widens the next window by 20 s. totalWaitTime grows from
                            // 20 s to 40 s to 60 s, which meets the default maximum and triggers
                            // the give-up branch.
                            totalWaitTime += 20 * 1000;
                            currentWaitTime = totalWaitTime;
                        }
                    }
                    startResult = startServiceFor(ConnectReason.Restart);
                    if (startResult) {
                        synchronized (bindLock) {
                            try {
                                // A connection that landed before this point has notified already.
                                if (remoteService == null) {
                                    bindLock.wait(20 * 1000);
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        // A start that returned false is retried after a second without shrinking
                        // the wait window.
                        SystemClock.sleep(1000);
                    }
                } catch (Exception e) {
                    WnsLog.error("WnsClient", "startService(Reason.Restart) exception  ", e);
                    // An unexpected exception pauses the loop for five seconds before the next
                    // round.
                    SystemClock.sleep(5 * 1000);
                }
            }
            // Seconds spent in the loop. This bind-fail record is reported whenever this slow path
            // ran, with errCode 0 when binding worked before the give-up branch was reached.
            long timeSpan = (System.currentTimeMillis() - bindStartTime) / 1000L;
            long defaultAppId = 10000;
            // The app id is the key of the last entry the map's iterator yields. It stays 10000
            // when the map is null or empty, and the map is always null when there is no binder.
            Map<Long, String> connectionMap = getConnectionMap();
            if (connectionMap != null) {
                Iterator iter = connectionMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    defaultAppId = (Long) entry.getKey();
                }
            }
            ReportBuilder builder = ReportManager.getInstance().newBuilder();
            builder.put(9, defaultAppId);
            builder.put(10, "wns.bind.fail");
            builder.put(12, timeSpan);
            if (remoteService == null) {
                Random r = new Random(System.currentTimeMillis());
                // Sends the host callback report at most once every two hours and then only with
                // one chance in 100000. The text joins app id, SDK level, name, app id (0 when
                // left at 10000), errCode and seconds with dashes.
                if (System.currentTimeMillis() - lastBindReportTime >= 2 * 60 * 60 * 1000L
                        && r.nextInt(100000) == 0) {//1/10w概率上报，最少上报间隔2h
                    lastBindReportTime = System.currentTimeMillis();
                    //上报mm
                    AppContext
                            .getHostCallback()
                            .report(
                                    getClient().getAppId() + "-"
                                            + Build.VERSION.SDK_INT
                                            + "-wns.bind.fail-" + (defaultAppId == 10000 ? 0 : defaultAppId) + "-" + errCode + "-" + timeSpan, "");

                }
            }
            builder.put(11, errCode);
            ReportManager.getInstance().report(builder);

            WnsLog.info("WnsClient", "wns.bind.fail report to mm , errCode = " + errCode + ",timecost=" + timeSpan + " s");
        }
        return remoteService;
    }

    /**
     * Every remote write goes through this single thread, so writes reach the service in the order
     * they were posted.
     */
    protected void postToInvoker(Runnable r) {
        invokerThread.getHandler().post(r);
    }

    /**
     * A timeout of 1 ms or less sets no timer. The request is its own token so removeCallbacks can
     * cancel just this timer. Example: the default 150000 fails the request 150 s after send
     * unless it finishes first.
     */
    private void addPendingRequest(PendingRequest request) {
        long timeoutMillis = request.getTimeoutMillis();
        if (timeoutMillis > 1) {
            timeoutThread.getHandler().postAtTime(request, request,
                    SystemClock.uptimeMillis() + timeoutMillis);
        }

        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
    }

    /**
     * Cancels the timer and drops the entry under the set lock, so a bulk completion cannot
     * snapshot a request halfway through removal.
     */
    private void removePendingRequest(PendingRequest request) {
        synchronized (pendingRequests) {
            timeoutThread.getHandler().removeCallbacks(request, request);
            pendingRequests.remove(request);
        }
    }

    /**
     * Takes a copy of the set and clears it under the lock, then fails each request outside the
     * lock. Listener code therefore never runs while the set is locked. Setting resultCode before
     * run is what passes the code to onTimeout.
     */
    private void completePendingRequests(int resultCode) {
        Set<PendingRequest> completedRequests = null;
        synchronized (pendingRequests) {
            completedRequests = new HashSet<PendingRequest>(pendingRequests);
            pendingRequests.clear();
        }

        for (PendingRequest request : completedRequests) {
            timeoutThread.getHandler().removeCallbacks(request, request);
            request.resultCode = resultCode;
            request.run();
        }

    }

    /**
     * Fails only the requests whose invoke has returned. Requests not yet sent stay pending, and
     * their queued invoker task can still send them once a binder is available again.
     */
    private void completeTimedOutRequests(int resultCode) {
        Set<PendingRequest> completedRequests = null;
        synchronized (pendingRequests) {
            completedRequests = new HashSet<PendingRequest>();
            Iterator<PendingRequest> iterator = pendingRequests.iterator();
            while (iterator.hasNext()) {
                PendingRequest request = iterator.next();
                if (request.isInFlight()) {
                    completedRequests.add(request);
                    iterator.remove();
                }
            }
        }

        for (PendingRequest request : completedRequests) {
            timeoutThread.getHandler().removeCallbacks(request, request);
            request.resultCode = resultCode;
            request.run();
        }

    }

    /**
     * Command 1, with the filter list attached when one is set.
     */
    public void sendRequest(WnsIpcProtocol.IpcRequest request, RemoteCallbacks.NotifyCallback listener) {
        if (filterList != null)
            request.setFilterList(filterList);

        new PendingRequest(1, request, listener).send();
    }

    /**
     * Also command 1, but the filter list is not applied.
     */
    public void sendRequestWithCallback(WnsIpcProtocol.IpcRequest request, RemoteCallbacks.ResultCallback listener) {
        new PendingRequest(1, request, listener).send();
    }

    /**
     * Sent as command 4.
     */
    public void sendCancelRequest(WnsIpcProtocol.AuthRequest request, RemoteCallbacks.ContentCallback listener) {
        new PendingRequest(4, request, listener).send();
    }

    /**
     * Command 5. The timeout is the request's own timeout plus 90000 ms, so a 30000 ms request
     * fails after 120000 ms.
     */
    public void sendTimedRequest(WnsIpcProtocol.IpcRequest request, RemoteCallbacks.TransferCallback listener) {
        new PendingRequest(5, request, listener, request.getTimeout()
                + (long) 90000).send();
    }

    /**
     * Same timeout rule as sendTimedRequest, sent as command 9.
     */
    public void sendTimedRequestB(WnsIpcProtocol.IpcRequest request, RemoteCallbacks.TransferCallback listener) {
        new PendingRequest(9, request, listener, request.getTimeout()
                + (long) 90000).send();
    }

    /**
     * Fails every pending request with 583 before sending, then sends command 6 with a 20 s
     * timeout for long-timeout requests or 15 s otherwise.
     */
    public void sendLogoutRequest(WnsIpcProtocol.IpcRequest request, RemoteCallbacks.PlainCallback listener) {
        WnsLog.warn("WnsClient", "Clear All Pendin' Request For LOGOUT");
        completePendingRequests(583);

        long timeoutMillis;

        if (request.isLongTimeout()) {
            timeoutMillis = 20 * 1000L;
        } else {
            timeoutMillis = 15 * 1000L;
        }
        new PendingRequest(6, request, listener, timeoutMillis).send();
    }

    /**
     * Returns null when unbound or when the remote call throws. Only a ClassCastException is
     * logged, and other failures return null silently.
     */
    public Map<Long, String> getConnectionMap() {
        if (isServiceBound()) {
            try {
                return remoteService.fetchConnectionMap();
            } catch (Throwable e) {
                if (e instanceof ClassCastException) {
                    WnsLog.error("WnsClient", "Cannot use the Map", e);
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Wraps customizeServer, which may be null, in a bundle and sends it asynchronously through
     * setExtraInfos.
     */
    public void pushServerInfo() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ipc.server.info", customizeServer);

        if (customizeServer != null) {
            WnsLog.info("WnsClient", "Set customizeServer =>" + customizeServer);
        }

        setExtraInfos("ipc.server.info", bundle);
    }

    /**
     * Asynchronous. The cost log measures only the posting. If getRemoteService gives up, the
     * values are dropped without a retry.
     */
    public void setExtraInfos(final String key, final Bundle values) {
        long start = System.currentTimeMillis();
        postToInvoker(new RemoteCallTask() {

            @Override
            public void execute() throws RemoteException {
                RemoteService remoteService = getRemoteService();

                if (remoteService != null) {
                    remoteService.setExtraInfos(key, values);
                }
            }

        });
        CostLog.log("setExtraInfos cost=" + (System.currentTimeMillis() - start));
    }

    /**
     * Same asynchronous path and drop behaviour as setExtraInfos, but sends a single key and
     * value.
     */
    public void setExtraParams(final String key, final String value) {
        long start = System.currentTimeMillis();
        postToInvoker(new RemoteCallTask() {

            @Override
            public void execute() throws RemoteException {
                RemoteService remoteService = getRemoteService();

                if (remoteService != null) {
                    remoteService.setExtraParams(key, value);
                }
            }

        });
        CostLog.log("setExtraParams cost=" + (System.currentTimeMillis() - start));
    }

    /**
     * The value is remembered before it is sent, so it is replayed after each reconnect even if
     * this send finds no service.
     */
    public void setDeviceInfo(final String key, final String value) {
        extraInfos.put(key, value);

        postToInvoker(new RemoteCallTask() {

            @Override
            public void execute() throws RemoteException {
                RemoteService remoteService = getRemoteService();

                if (remoteService != null) {
                    remoteService.setExtraValue("extra.deviceinfos", key, value);
                }
            }

        });
    }

    /**
     * Posts one task per entry. setDeviceInfo puts the same key back during the loop, which
     * replaces the value without changing the map's structure, so the iteration is not disturbed.
     */
    private void resendExtraInfos() {
        for (Map.Entry<String, String> entry : extraInfos.entrySet()) {
            setDeviceInfo(entry.getKey(), entry.getValue());
        }
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Only builds the override. It reaches the service through pushServerInfo, which
     * onServiceConnected calls on the next successful connection.
     */
    public void setCustomizeServer(String type, String accAddress, Operator operator, byte[] bizBuf) {
        customizeServer = new CustomizeServer();
        customizeServer.setType(type);
        customizeServer.setAccAddress(accAddress);
        customizeServer.setOperator(operator);
        customizeServer.setBizBuf(bizBuf);
    }

    /**
     * Uses Operator.Unknown and no business buffer.
     */
    public void setServerAddress(String type, String accAddress) {
        setCustomizeServer(type, accAddress, Operator.Unknown, null);
    }

    /**
     * Calls the service synchronously on the caller's thread without trying to bind. It returns
     * false when unbound or when the call throws.
     */
    public boolean verifyAccount(long uin, String a2) {
        if (isServiceBound()) {
            try {
                return remoteService.verifyAccount(uin, a2);
            } catch (Throwable e) {
                Logger.error("WnsClient", "", e);
            }
        }
        return false;
    }

    /**
     * Same synchronous rules as verifyAccount.
     */
    public boolean loginAccount(long uin, String a2) {
        if (isServiceBound()) {
            try {
                return remoteService.loginAccount(uin, a2);
            } catch (Throwable e) {
                Logger.error("WnsClient", "", e);
            }
        }
        return false;
    }

    /**
     * Same synchronous rules as verifyAccount.
     */
    public boolean refreshAccount(long uin, String a2) {
        if (isServiceBound()) {
            try {
                return remoteService.refreshAccount(uin, a2);
            } catch (Throwable e) {
                Logger.error("WnsClient", "", e);
            }
        }
        return false;
    }

    /**
     * Same synchronous rules as verifyAccount.
     */
    public boolean logoutAccount(long uin, String a2) {
        if (isServiceBound()) {
            try {
                return remoteService.logoutAccount(uin, a2);
            } catch (Throwable e) {
                Logger.error("WnsClient", "", e);
            }
        }
        return false;
    }

    /**
     * startServiceWithCallback produces only Success and SystemError.
     */
    public static enum StartResult {
        Success,
        SystemError,
        NativeDownloadFailed,
        NativeUnzipFailed,
        NativeLoadFailed
    }

    public static interface StartCallback {
        void onResult(StartResult result);
    }

    /**
     * Synchronous and does not bind. When no binder is held, the acknowledgement is only logged as
     * failed.
     */
    public void ackPush(long wnsNotifyId, long uin) {
        if (isServiceBound()) {
            try {
                remoteService.ackPush(wnsNotifyId, uin);
            } catch (Throwable e) {
                Logger.error("WnsClient", "", e);
            }
        } else {
            WnsLog.info("WnsClient", "service not available, client ack push failed");
        }
    }

    /**
     * Registered as an observer in the constructor. Only onConfigUpdate does any work: it merges
     * the new config and stores the bind wait bounds in Option, where the next getRemoteService
     * slow path reads them.
     */
    ConfigListener configListener = new ConfigListener() {

        @Override
        public void onConfigUpdate(Map<String, Map<String, Object>> results) {
            Map<String, Map<String, Object>> map = MapUtils.transform(results);
            configStore.update(map);

            // Falls back to 20 s and 60 s when the config lacks these keys. commit makes the
            // values visible to later Option.getLong reads.
            Option.putLong("BindWaitTimeMin", configStore.getLong("BindWaitTimeMin", 20 * 1000L));
            Option.putLong("BindWaitTimeMax", configStore.getLong("BindWaitTimeMax", 60 * 1000L));
            Option.commit();
        }

        @Override
        public void onNotify() {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onStatusUpdate(int id, int statusCode) {
        }

        @Override
        public void onIdleChanged(int id, long idleSec) {
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onEvent(int eventId, String sessionId, String info) {
        }

        @Override
        public void onAccountEvent(long accountId) {
        }

        @Override
        public void onTaskError(long taskId, int errorCode) {
        }

        @Override
        public void onTaskFailed(long taskId, int errorCode, String condition) {
        }

        @Override
        public void onMessage(Message msg) {
        }

        @Override
        public void onTicketExpire(String type, int maxTicketActiveTimeSec) {
        }

    };
}
