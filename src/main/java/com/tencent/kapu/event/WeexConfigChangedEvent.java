package com.tencent.kapu.event;

/**
 * Posted on the EventBus when a new weex package config has been read.
 */
public class WeexConfigChangedEvent {
}
