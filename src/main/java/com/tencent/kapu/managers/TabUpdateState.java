package com.tencent.kapu.managers;

/**
 * Whether the main screen's tabs have been shown with their visibility config in this process.
 */
public final class TabUpdateState {

    private static volatile boolean tabUpdated;

    private TabUpdateState() {
    }

    public static void setTabUpdated(boolean updated) {
        tabUpdated = updated;
    }

    public static boolean isTabUpdated() {
        return tabUpdated;
    }
}
