/*
 * Heartbeat strategy that permits a heartbeat in every scene and never asks for the heartbeat
 * period to be reset.
 */
package com.tencent.wns.heartbeat;

public class ForceHeartbeatStrategy extends HeartbeatStrategy {

    @Override
    public boolean resetsPeriod(byte resultCode) {
        return false;
    }

    @Override
    public boolean allowsHeartbeat(byte scene) {
        return true;
    }
}
