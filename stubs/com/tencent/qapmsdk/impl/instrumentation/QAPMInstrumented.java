/* Stand-in for the QAPM performance-monitoring SDK (not served): it records nothing and lets the instrumented calls run. */
package com.tencent.qapmsdk.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface QAPMInstrumented {
}
