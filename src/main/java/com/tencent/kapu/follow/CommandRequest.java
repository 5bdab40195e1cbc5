/*
 * Combines a command name with the callback types used to report its result.
 */
package com.tencent.kapu.follow;

public interface CommandRequest<R> extends FollowCallbacks<R>, Command {
}
