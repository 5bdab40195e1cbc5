/*
 * Guards message dispatch with a catch-all, so a Throwable thrown while a message is handled is
 * logged with the message's what and then swallowed. In callback mode it dispatches as a normal
 * Handler would. In wrapping mode it runs on the given handler's looper and forwards every message
 * to that handler's own dispatch.
 */
package com.tencent.kapu.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.log.Logger;

/**
 * A Handler whose message handling cannot crash the looper: a throw from the callback (or from
 * the wrapped handler) is logged and the message dropped.
 */
public class SafeHandler extends Handler {

    private static final String TAG = "SafeHandler";

    /**
     * Null in callback mode; dispatchMessage uses this field to choose the forwarding branch.
     */
    private final Handler wrapped;

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
        wrapped = null;
    }

    /** Handles messages as handler does, on its looper. */
    public SafeHandler(Handler handler) {
        // Messages posted here are queued on the wrapped handler's looper, so the wrapped handler
        // sees them on its usual thread.
        super(handler.getLooper());
        wrapped = handler;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            if (wrapped != null) {
                wrapped.dispatchMessage(msg);
            } else {
                super.dispatchMessage(msg);
            }
        } catch (Throwable e) {
            // Only the Throwable's string form is logged, not its stack trace.
            Logger.error(TAG, 1, "dispatchMessage what=" + msg.what + " error:" + e);
        }
    }
}
