/*
 * Allows heartbeats for scenes 1 through 8 and resets the period for all of them except 3 and 4;
 * any other scene is refused and does not reset the period.
 */
package com.tencent.wns.heartbeat;

public class IMHeartbeatStrategy extends HeartbeatStrategy {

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
        case 8: 
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return true;
        }
        return false;
    }
    
    /**
     * This name is what HeartbeatManager writes when it logs a refused heartbeat.
     */
    @Override
    public String toString() {
        return "IMHeartbeatStrategy";
    }
}
