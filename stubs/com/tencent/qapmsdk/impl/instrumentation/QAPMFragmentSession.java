/* Stand-in for the QAPM performance-monitoring SDK (not served): it records nothing and lets the instrumented calls run. */
package com.tencent.qapmsdk.impl.instrumentation;

public class QAPMFragmentSession {
    private static final QAPMFragmentSession INSTANCE = new QAPMFragmentSession();

    public static QAPMFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateEnd(Object... args) {
    }

    public static void fragmentOnCreateViewBegin(Object... args) {
    }

    public static void fragmentOnCreateViewEnd(Object... args) {
    }

    public static void fragmentSessionResumeBegin(Object... args) {
    }

    public static void fragmentSessionResumeEnd(Object... args) {
    }

    public static void fragmentStartEnd(Object... args) {
    }

    public void fragmentSessionStarted(Object... args) {
    }

    public void fragmentSessionPause(Object... args) {
    }
}
