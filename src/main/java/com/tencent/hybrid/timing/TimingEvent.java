/*
 * Value object for one timed operation: module, name, cost and free-text detail, stamped with the
 * wall-clock time it was created. toString prints "HH:mm:ss module.name: cost=N ; detail" in the
 * default time zone.
 */
package com.tencent.hybrid.timing;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimingEvent {
    public String module;
    public String name;
    public String detail;
    public long timestamp;
    public long cost;

    public TimingEvent(String module, String name, long cost, String detail) {
        this.module = module;
        this.name = name;
        this.detail = detail;
        // The time of construction, not of the measured operation.
        timestamp = System.currentTimeMillis();
        this.cost = cost;
    }

    @Override
    public String toString() {
        Date d = new Date(timestamp);
        return new SimpleDateFormat("HH:mm:ss").format(d) + " " + module + "." + name + ": cost=" + cost + " ; " + detail;
    }
}
