/*
 * Keeps the last badge count in a volatile static, so any thread reads the latest value set.
 */
package com.tencent.badge;

/**
 * The badge count last set on the app icon.
 */
public final class BadgeCountSetter {

    private static volatile int count;

    private BadgeCountSetter() {
    }

    public static void setCount(int value) {
        count = value;
    }

    public static int getCount() {
        return count;
    }
}
