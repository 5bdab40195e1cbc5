/*
 * Checked exception for publish failures, built from a message, a cause, or both.
 */
package com.tencent.kapu.feeds.publish;

public class PublishException extends Exception {
    public PublishException(String s) {
        super(s);
    }

    public PublishException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PublishException(Throwable throwable) {
        super(throwable);
    }
}
