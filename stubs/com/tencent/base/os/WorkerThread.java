/* Stand-in for the WNS base library's WorkerThread (private library of the maker). */
package com.tencent.base.os;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

/** A started HandlerThread with a Handler that runs the given callback. */
public class WorkerThread {
    private final HandlerThread thread;
    private final Handler handler;
    private final Messenger messenger;

    public WorkerThread(String name, boolean daemon, int priority, Handler.Callback callback) {
        thread = new HandlerThread(name, priority);
        thread.setDaemon(daemon);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
        messenger = new Messenger(handler);
    }

    public Handler getHandler() {
        return handler;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public Thread getThread() {
        return thread;
    }
}
