package com.tencent.kapu.event;

/**
 * Asks the main screen to check for a forced update now.
 */
public class ForceUpdateCheckEvent {
}
