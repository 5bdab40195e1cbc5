/* Stand-in for the QAPM performance-monitoring SDK (not served): it records nothing and lets the instrumented calls run. */
package com.tencent.qapmsdk.impl.instrumentation;

public class QAPMActionInstrumentation {
    public static void onClickEventEnter(Object... args) {
    }

    public static void onClickEventExit() {
    }

    public static void onLongClickEventEnter(Object... args) {
    }

    public static void onLongClickEventExit() {
    }

    public static void onKeyDownAction(Object... args) {
    }

    public static void onPageSelectedEnter(Object... args) {
    }

    public static void onPageSelectedExit() {
    }
}
