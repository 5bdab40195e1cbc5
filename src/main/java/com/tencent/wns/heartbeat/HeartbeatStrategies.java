/*
 * Holds one shared instance of each heartbeat strategy, created once when the class loads, so
 * callers such as HeartbeatManager reuse the same objects instead of allocating new ones.
 */
package com.tencent.wns.heartbeat;

public class HeartbeatStrategies {

    private final static HeartbeatStrategy imStrategy = new IMHeartbeatStrategy();
    private final static HeartbeatStrategy simpleStrategy = new SimpleHeartbeatStrategy();
    private final static HeartbeatStrategy forceStrategy = new ForceHeartbeatStrategy();

    public static HeartbeatStrategy getImStrategy() {
        return imStrategy;
    }

    public static HeartbeatStrategy getSimpleStrategy() {
        return simpleStrategy;
    }
    
    public static HeartbeatStrategy getForceStrategy() {
        return forceStrategy;
    }
}
