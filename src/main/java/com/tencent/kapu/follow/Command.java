/*
 * A request that names the server command it is sent under.
 */
package com.tencent.kapu.follow;

public interface Command {
    String getCommand();
}
