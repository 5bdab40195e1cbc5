/*
 * Keeps the process's Application in a static field; getContext returns null until setContext has
 * been called.
 */
package com.tencent.common;

import android.app.Application;

/**
 * Holds the process's Application, set once by KapuApp.onCreate.
 */
public class BaseApplication {
    private static Application sContext;

    public static Application getContext() {
        return sContext;
    }

    public static void setContext(Application context) {
        sContext = context;
    }
}
