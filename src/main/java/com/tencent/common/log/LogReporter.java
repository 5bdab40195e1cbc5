/*
 * Turns one stage of a log-upload request into a single event sent through ReportUtils. It first
 * echoes the stage to the log, then sends the sizes, the failure code and, when there is one, the
 * upload URL, all as string parameters.
 */
package com.tencent.common.log;

import com.tencent.kapu.utils.ReportUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the stages of a requested log upload (20 collected, 30 zipped, 40 uploaded, 41 too
 * large) under the request's report id.
 */
public class LogReporter {
    public static void report(String reportId, int stage, LogManager.ReportLogInfoContext info) {
        Logger.info("LogReporter", 1, "report ", reportId, " stage=", stage, " ", info);
        Map<String, String> params = new HashMap<>();
        params.put("reportId", reportId);
        params.put("stage", String.valueOf(stage));
        params.put("logSize", String.valueOf(info.logSize));
        params.put("zipLogSize", String.valueOf(info.zipLogSize));
        params.put("failCode", String.valueOf(info.failCode));
        // logUrl is left out while it is null. The numeric fields are always sent as their decimal
        // text, and info must not be null because its fields are read directly.
        if (info.logUrl != null) {
            params.put("logUrl", info.logUrl);
        }
        ReportUtils.report(10003, "LogReport", params);
    }
}
