/*
 * Part of the backend stand-in (see WnsBackend): answers the commands of one service.
 */
package com.tencent.wns.backend;

public interface CommandHandler {
    /**
     * Answers call (its method and request body) from the store; returns the reply body, or
     * throws BackendException with the code the app gets.
     */
    byte[] handle(BackendCall call) throws Exception;
}
