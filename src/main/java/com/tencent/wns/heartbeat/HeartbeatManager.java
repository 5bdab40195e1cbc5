/*
 * Sends heartbeats through one shared manager. send asks the current strategy whether the scene
 * allows a heartbeat; if it does, it posts a HeartbeatTask to the front of the caller's Handler
 * queue. The task prepares the service, sends the heartbeat for the service's uin through the
 * session manager, resets the heartbeat period when the strategy says so, and releases the wake
 * lock taken when the task was scheduled. Both send and the task read the same strategy field, so
 * a strategy swapped in between them decides the reset.
 */
package com.tencent.wns.heartbeat;

import android.os.Handler;

import com.tencent.base.AppContext;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.PeriodManager;
import com.tencent.wns.service.ProcessState;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.service.WnsService;
import com.tencent.wns.session.SessionManager;

public class HeartbeatManager {

    private static HeartbeatManager instance = new HeartbeatManager();
    /**
     * Defaults to the force strategy, so every scene is allowed until setStrategy replaces it;
     * setting null makes send throw IllegalStateException.
     */
    private HeartbeatStrategy strategy = HeartbeatStrategies.getForceStrategy();

    public static HeartbeatManager getInstance() {
        return instance;
    }

    public void setStrategy(HeartbeatStrategy strategy) {
        this.strategy = strategy;
    }

    public boolean send(byte scene, Handler handler, WnsService service) {
        if (strategy == null) {
            throw new IllegalStateException("must set strategy  first");
        }
        if (strategy.allowsHeartbeat(scene)) {
            return scheduleSend(scene, handler, service);
        } else {
            WnsLog.info("HeartbeatManager", "cant't send heartbeat scene=" + scene + ", strategy=" + strategy);
            return false;
        }
    }

    private boolean scheduleSend(byte scene, Handler handler, WnsService service) {
        // only acquired outside the main process; released once the task has run
        int period = -1;
        if (!ProcessState.isMainProcess()) {
            // The value returned by acquire travels in the task, so release later gets the same
            // value; in the main process the task gets -1.
            period = WakeLockManager.getInstance().acquire(AppContext.getPid());
        }
        // Front of the queue, so the heartbeat runs ahead of work already waiting on this handler.
        handler.postAtFrontOfQueue(new HeartbeatTask(scene, service, period));
        return true;
    }

    private void resetPeriod() {
        WnsLog.warn("HeartbeatManager", "reset heartbeat period");
        PeriodManager.reset();
    }

    public class HeartbeatTask implements Runnable {

        int period;
        /**
         * The initial 3 is always overwritten by the constructor.
         */
        byte scene = 3;
        WnsService service;

        public HeartbeatTask(byte scene, WnsService service, int period) {
            this.scene = scene;
            this.service = service;
            this.period = period;
        }

        @Override
        public void run() {
            service.prepareHeartbeat();
            SessionManager.getInstance().sendHeartbeat(service.getUin(), scene);
            // The scene is what gets passed; with the default force strategy this is false, so the
            // period is left alone.
            if (strategy.resetsPeriod(scene)) {
                resetPeriod();
            }
            // Released after the send, whether or not the period was reset.
            WakeLockManager.getInstance().release(period);
        }        
    }

}
