/*
 * Immutable event carrying the file path of a screenshot.
 */
package com.tencent.kapu.event;

/**
 * The user took a screenshot while the app was in front; path is the image file.
 */
public class ScreenShotEvent {

    public final String path;

    public ScreenShotEvent(String path) {
        this.path = path;
    }
}
