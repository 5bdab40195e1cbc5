/*
 * Uses the same reset rule as the IM strategy, where scenes 1, 2 and 5 to 8 reset and 3 and 4 do
 * not. It allows heartbeats only for scenes 1 to 5 and 7, and refuses 6, 8 and any unlisted scene.
 */
package com.tencent.wns.heartbeat;

public class SimpleHeartbeatStrategy extends HeartbeatStrategy {

    @Override
    public boolean resetsPeriod(byte scene) {
        switch (scene) {
        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
        case 8:
            return true;
        case 3:
        case 4:
            return false;
        }
        return false;
    }

    @Override
    public boolean allowsHeartbeat(byte scene) {
        switch (scene) {
        case 7:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            return true;
        // Refused here, even though these scenes would reset the period if they were sent.
        case 6:
        case 8:
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        return "SimpleHeartbeatStrategy";
    }
}
