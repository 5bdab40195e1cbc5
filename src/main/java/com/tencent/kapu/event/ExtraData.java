/*
 * Typed event value: each constructor sets type and at most one of subType, extras or payload,
 * leaving the rest 0 or null. A HashMap argument selects the extras constructor.
 */
package com.tencent.kapu.event;

import java.util.HashMap;

public class ExtraData {
    public HashMap<Object, Object> extras;

    public Object payload;

    public int subType;

    public int type;

    public ExtraData(int type) {
        this.type = type;
    }

    public ExtraData(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    public ExtraData(int type, HashMap<Object, Object> extras) {
        this.type = type;
        this.extras = extras;
    }

    public ExtraData(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

}
