/*
 * Contract for picking servers: a first batch from getServers, a replacement after each failure
 * from getNext, and optional caching through save.
 */
package com.tencent.wns.session;

public abstract class ServerManager {
    public abstract ServerProfile[] getServers(boolean local, boolean extra);

    public abstract ServerProfile[] getNext(ServerProfile profile, int failReason);

    public abstract boolean save(ServerProfile profile);

    public abstract boolean isCacheEnabled();
}
