/*
 * Collects one report's values in a fixed 22-slot array, plus a map of extra string parameters.
 */
package com.tencent.wns.report;

import java.util.HashMap;
import java.util.Map;

/** One report: up to 22 values by index (9 app id, 10 command, 11 result code, 12 time ...). */
public class ReportBuilder {
    private final Object[] values = new Object[22];
    private final Map<String, String> extraParams = new HashMap<>();

    public ReportBuilder put(int index, Object value) {
        // index must be 0 to 21 or the array throws; put returns this so calls can chain.
        values[index] = value;
        return this;
    }

    public String getValue(int index) {
        return values[index] == null ? null : String.valueOf(values[index]);
    }

    /**
     * Returns the live array, not a copy.
     */
    public Object[] getValues() {
        return values;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }
}
