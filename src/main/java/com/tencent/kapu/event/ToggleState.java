/*
 * Holds a single public enabled flag that starts as false.
 */
package com.tencent.kapu.event;

public class ToggleState {
    public boolean enabled = false;
}
