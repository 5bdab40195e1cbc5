/*
 * Static logging helpers: each of the four methods passes its tag and message to one
 * EventReporter, which is taken from HybridFacade once when the class initializes.
 */
package com.tencent.vas.component.webview;

import com.tencent.hybrid.webview.EventReporter;
import com.tencent.hybrid.HybridFacade;

public class WebLog {
    private static EventReporter logger = HybridFacade.getLogger();

    public static void info(String tag, String msg) {
        logger.reportError(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logger.reportInfo(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logger.reportWarning(tag, msg);
    }

    public static void error(String tag, String msg) {
        logger.reportDebug(tag, msg);
    }



}
