/*
 * Contract for recording named timestamps, boolean flags and timing events while a page loads.
 */
package com.tencent.hybrid.timing;

public interface TimeRecorder {
    public void addEvent(TimingEvent event);

    public void recordNow(String key);

    public void recordTime(String key, long time);

    public void setFlag(String key, boolean flag);
}
