/*
 * Declares the one callback that receives each pushed message of type T.
 */
package com.tencent.wnspush;

/**
 * Receives the messages that the server pushes.
 */
public interface PushListener<T> {

    void onPushReceived(T message);
}
