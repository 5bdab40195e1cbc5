/*
 * Declares one native method; calling it before its library is loaded throws UnsatisfiedLinkError.
 */
package com.tencent.kapu.utils;

/**
 * Entry into the app's native library (libkapu), which AppStartup loads before calling init().
 */
public class NativeBridge {
    public static native void init();
}
