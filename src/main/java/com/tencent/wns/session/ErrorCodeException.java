/*
 * Checked exception that carries a numeric error code in the public errCode field, beside its
 * message.
 */
package com.tencent.wns.session;

public class ErrorCodeException extends Exception {

    private static final long serialVersionUID = 3453598896276908694L;
    public int errCode = 0;

    public ErrorCodeException(String message, int errcode) {
        super(message);
        errCode = errcode;
    }

}
