/*
 * Samples this process's CPU time against wall time. getCpuUsage() keeps the previous sample in
 * static fields. The MONITOR runnable, once switched on by setMonitorEnabled(), logs that value
 * and reposts itself every 5000 ms until it is switched off. Every caller shares the one baseline,
 * so a call from elsewhere shortens the window that the next logged value covers.
 */
package com.tencent.util;

import android.os.Process;
import android.os.SystemClock;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;

/**
 * The CPU: its cores, and the share of one core's time this process used since the last sample.
 * While the monitor is on, the share is logged every few seconds.
 */
public class CpuUtils {
    private static final long MONITOR_INTERVAL = 5000;

    /**
     * The first baseline is taken when the class loads, so the first reading covers the time since
     * then.
     */
    private static long sLastCpuTime = Process.getElapsedCpuTime();
    private static long sLastWallTime = SystemClock.elapsedRealtime();
    private static boolean sMonitorEnabled;

    private static final Runnable MONITOR = new Runnable() {
        @Override
        public void run() {
            // Once disabled, the next run neither logs nor reposts, which ends the chain.
            if (sMonitorEnabled) {
                Logger.info("CpuUtils", 2, "cpuUsage=", getCpuUsage());
                TaskExecutor.getInstance().postDelayed(this, MONITOR_INTERVAL);
            }
        }
    };

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static synchronized void setMonitorEnabled(boolean enabled) {
        if (enabled == sMonitorEnabled) {
            return;
        }
        sMonitorEnabled = enabled;
        // Removing before posting keeps at most one MONITOR pending, so switching off and on again
        // never doubles the log rate.
        TaskExecutor.getInstance().remove(MONITOR);
        if (enabled) {
            TaskExecutor.getInstance().postDelayed(MONITOR, MONITOR_INTERVAL);
        }
    }

    /**
     * Percent of one core used by this process since the previous call.
     */
    public static synchronized float getCpuUsage() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        long wallDelta = wall - sLastWallTime;
        // Both clocks are in milliseconds: 250 ms of CPU over 1000 ms of wall time gives 25. Time
        // from several busy threads adds up, so the value can pass 100. A zero wall delta gives 0
        // rather than a division by zero.
        float usage = wallDelta > 0 ? 100f * (cpu - sLastCpuTime) / wallDelta : 0f;
        sLastCpuTime = cpu;
        sLastWallTime = wall;
        return usage;
    }
}
