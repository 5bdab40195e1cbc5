/*
 * Checked exception thrown when a share cannot start, carrying a message, a cause, or both.
 */
package com.tencent.share;

public class ShareException extends Exception {

    public ShareException(String msg) {
        super(msg);
    }

    public ShareException(String msg, Throwable e) {
        super(msg, e);
    }

    public ShareException(Throwable e) {
        super(e);
    }
}
