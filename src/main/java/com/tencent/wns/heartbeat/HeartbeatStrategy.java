/*
 * Base type a heartbeat strategy fills in: whether a scene may send a heartbeat, and whether it
 * resets the period.
 */
package com.tencent.wns.heartbeat;

public abstract class HeartbeatStrategy {
    public abstract boolean allowsHeartbeat(byte scene);
    public abstract boolean resetsPeriod(byte resultCode);
}
