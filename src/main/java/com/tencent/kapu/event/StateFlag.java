/*
 * Wraps one mutable int state value, set by the constructor.
 */
package com.tencent.kapu.event;

public class StateFlag {
    public int state;

    public StateFlag(int state) {
        this.state = state;
    }

}
