/*
 * A single callback with no arguments, so a listener learns only that a trigger happened.
 */
package com.tencent.safemode;

/**
 * Told when a process that may not write the safe-mode tag itself asks to enter safe mode.
 */
public interface SafeModeTriggerListener {
    void onTrigger();
}
