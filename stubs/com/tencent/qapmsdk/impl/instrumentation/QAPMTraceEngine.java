/* Stand-in for the QAPM performance-monitoring SDK (not served): it records nothing and lets the instrumented calls run. */
package com.tencent.qapmsdk.impl.instrumentation;

public class QAPMTraceEngine {
    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
