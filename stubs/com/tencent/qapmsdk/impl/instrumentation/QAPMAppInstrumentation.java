/* Stand-in for the QAPM performance-monitoring SDK (not served): it records nothing and lets the instrumented calls run. */
package com.tencent.qapmsdk.impl.instrumentation;

public class QAPMAppInstrumentation {
    public static void activityCreateEndIns(Object... args) {
    }

    public static void activityRestartBeginIns(Object... args) {
    }

    public static void activityRestartEndIns(Object... args) {
    }

    public static void activityResumeBeginIns(Object... args) {
    }

    public static void activityResumeEndIns(Object... args) {
    }

    public static void activityStartEndIns(Object... args) {
    }
}
