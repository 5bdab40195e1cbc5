/*
 * Process-wide singleton that fans service lifecycle and client request events out to every
 * listener in its list. Each public notify method logs the event, then calls the matching
 * DispatchListener callback on each listener, in list order, on the calling thread.
 */
package com.tencent.vas.component.webview.ipc;

import android.os.Bundle;

import com.tencent.vas.component.webview.WebLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessEventDispatcher {

    private static final String LOG_TAG = "a";

    private ProcessServiceHost host;

    /**
     * Copy-on-write list: the dispatch loops iterate a snapshot, so changing the list during a
     * callback does not throw.
     */
    private CopyOnWriteArrayList<DispatchListener> listeners = new CopyOnWriteArrayList<>();

    public void setHost(ProcessServiceHost host) {
        this.host = host;
    }

    private ProcessEventDispatcher() {
    }

    public static ProcessEventDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and JVM class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final ProcessEventDispatcher INSTANCE = new ProcessEventDispatcher();
    }

    public void notifyServiceRegistered() {
        dispatchRegisterService();
    }


    public void notifyServiceUnregistered() {
        dispatchUnregisterService();
    }

    public void notifyClientRequest(String cmd, Bundle request) {
        dispatchClientRequest(cmd, request);
    }

    public void notifyClientDied() {
        dispatchClientDied();
    }

    private void dispatchRegisterService() {
        WebLog.info(LOG_TAG, "dispatchRegisterService");
        for (DispatchListener l : listeners) {
            l.onRegister();
        }
    }

    private void dispatchUnregisterService() {
        WebLog.info(LOG_TAG, "dispatchUnRegisterService");
        for (DispatchListener l : listeners) {
            l.onUnregister();
        }
    }

    private void dispatchClientRequest(String cmd, Bundle request) {
        WebLog.info(LOG_TAG, "dispatchClientRequest");
        // An exception thrown by one listener ends the loop, so later listeners miss this request.
        for (DispatchListener l : listeners) {
            l.onRequest(cmd, request);
        }
    }

    private void dispatchClientDied() {
        WebLog.info(LOG_TAG, "dispatchClientDied");
        for (DispatchListener l : listeners) {
            l.onClientDied();
        }
    }


}
