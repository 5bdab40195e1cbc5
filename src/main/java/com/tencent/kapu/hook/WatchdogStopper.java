/*
 * Tries to stop the runtime's finalizer watchdog daemon by reflection, first by clearing its
 * thread field, then by calling its stop method, logging every failure instead of throwing.
 */
package com.tencent.kapu.hook;

import com.tencent.common.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WatchdogStopper {

    public static void stopWatchdogDaemon() {
        // Returns without logging or touching the daemon below API 17.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        Logger.debug("TimeoutExceptionHooker", 1, "stopWatchdogDaemon");
        try {
            Class<?> finalizerWatchDog = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field INSTANCE = finalizerWatchDog.getDeclaredField("INSTANCE");
            INSTANCE.setAccessible(true);
            Object watchDogInstance = INSTANCE.get(null);
            try {
                // The thread and stop members are looked up on the superclass of the watchdog
                // class, not the watchdog class itself; the stop call is tried only when clearing
                // thread fails.
                Field field = finalizerWatchDog.getSuperclass().getDeclaredField("thread");
                field.setAccessible(true);
                field.set(watchDogInstance, null);
            } catch (Throwable e) {
                Logger.error("TimeoutExceptionHooker", 1, "set thread null to stop watchDog error: " + e.getMessage());
                try {
                    Method stop = finalizerWatchDog.getSuperclass().getDeclaredMethod("stop");
                    stop.setAccessible(true);
                    stop.invoke(watchDogInstance);
                } catch (Throwable e2) {
                    Logger.error("TimeoutExceptionHooker", 1, "invoke stop method to stop watchDog error: " + e2.getMessage());
                }
            }
        } catch(Throwable e){
            Logger.error("TimeoutExceptionHooker", 1, "stopWatchdogDaemon error: " + e.getMessage());
        }
    }
}
