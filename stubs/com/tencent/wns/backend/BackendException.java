/*
 * Part of the backend stand-in (see WnsBackend): a command that fails with a code.
 */
package com.tencent.wns.backend;

public class BackendException extends Exception {
    public final long retCode;

    public BackendException(long retCode, String message) {
        super(message);
        this.retCode = retCode;
    }
}
