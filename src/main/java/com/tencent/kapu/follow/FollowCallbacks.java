/*
 * Callback contract that reports either a result or a failure code and message.
 */
package com.tencent.kapu.follow;

public interface FollowCallbacks<R> {
    interface Callback<R> {
        void onSuccess(R result);

        void onFailure(long code, String message);
    }
}
