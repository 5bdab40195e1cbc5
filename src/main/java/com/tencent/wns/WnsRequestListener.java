/*
 * Callback for one WNS request: it receives progress events and then a result with an error code,
 * raw buffer and typed object, and reports its status; RequestFlags carries a mutable success
 * flag.
 */
package com.tencent.wns;

public abstract interface WnsRequestListener<T> {

    abstract void notifyEvent(final RequestFlags requestFlags, final int eventID,
                              final long timestamp, final String eventMsg, final Object eventObject);

    abstract void notifyResult(
            final RequestFlags requestFlags,
            final int errCode, final Object bizBuffer, final T jceReturnObj_r);

    abstract int getStatus();

    public static class RequestFlags {
        public boolean success;
    }
}
