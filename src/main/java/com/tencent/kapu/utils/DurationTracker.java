/*
 * Measures how long something stays active, from the first setActive(true) to the next
 * setActive(false), and passes the elapsed whole seconds to onDurationElapsed when at least one
 * second passed.
 */
package com.tencent.kapu.utils;

public abstract class DurationTracker {

    private long startTime;

    public void setActive(boolean active) {
        if (active) {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        } else {
            if (startTime != 0) {
                long duration = System.currentTimeMillis() - startTime;
                duration = duration / 1000;
                if (duration > 0) {
                    onDurationElapsed(duration);
                }
            }
            startTime = 0;
        }
    }

    protected abstract void onDurationElapsed(long duration);
}
