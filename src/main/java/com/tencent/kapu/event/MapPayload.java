/*
 * Pairs an int status with a string-keyed map; the constructor always overwrites the 0 default.
 */
package com.tencent.kapu.event;

import java.util.Map;

public class MapPayload {
    public Map<String, Object> data;

    public int status = 0x00000;

    public MapPayload(int status, Map<String, Object> data) {
        this.status = status;
        this.data = data;
    }

}
