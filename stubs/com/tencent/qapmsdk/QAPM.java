/* Stand-in for the QAPM performance-monitoring SDK (not served): it records nothing and lets the instrumented calls run. */
package com.tencent.qapmsdk;

public class QAPM {
    public static void setProperty(int key, Object value) {
    }
}
