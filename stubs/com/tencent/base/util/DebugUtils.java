/* Stand-in for the WNS base library's DebugUtils (private library of the maker). */
package com.tencent.base.util;

public final class DebugUtils {
    private DebugUtils() {
    }

    /** A throwable that carries the caller's stack, for logging. */
    public static Throwable trace(String message) {
        return new Throwable(message);
    }
}
