/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {
    /** The stand-in has no native part, so every CPU is supported. */
    public static boolean isCPUSupport() {
        // Weex returns false on unsupported CPUs.
        return true;
    }
}
