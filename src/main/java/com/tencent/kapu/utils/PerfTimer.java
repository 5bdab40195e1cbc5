/*
 * A static, lock-guarded map of start times by name; stop removes the entry, so each start is
 * timed once.
 */
package com.tencent.kapu.utils;

import android.os.SystemClock;

import com.tencent.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Named stopwatches: stop(name) logs the time since start(name).
 */
public class PerfTimer {
    private static final String TAG = "PerfTimer";
    private static final Map<String, Long> sStarts = new HashMap<>();

    /**
     * Starting a name again restarts its stopwatch.
     */
    public static synchronized void start(String name) {
        sStarts.put(name, SystemClock.uptimeMillis());
    }

    public static synchronized long stop(String name) {
        Long start = sStarts.remove(name);
        // Gives -1 when the name was never started or was already stopped.
        if (start == null) {
            return -1;
        }
        long cost = SystemClock.uptimeMillis() - start;
        Logger.info(TAG, 1, name, " cost=", cost);
        return cost;
    }
}
