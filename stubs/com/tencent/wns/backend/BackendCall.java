/*
 * Part of the backend stand-in (see WnsBackend): one command as the backend received it.
 */
package com.tencent.wns.backend;

public final class BackendCall {
    /** The whole command, e.g. "cmshowar_online.hb". */
    public final String cmd;
    /** The part after the last dot, e.g. "hb". */
    public final String method;
    /** The caller's user id, checked against its token. */
    public final String uid;
    /** The request body: the app's message, encoded. */
    public final byte[] body;
    public final BackendStore store;

    BackendCall(String cmd, String uid, byte[] body, BackendStore store) {
        this.cmd = cmd;
        this.method = cmd.substring(cmd.lastIndexOf('.') + 1);
        this.uid = uid;
        this.body = body == null ? new byte[0] : body;
        this.store = store;
    }
}
