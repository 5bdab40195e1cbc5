/*
 * Keeps reports in two lists: report adds to pending, flush moves everything pending to flushed,
 * and upload logs each flushed report's values and then empties flushed. A report added after a
 * flush waits for the next flush, and upload before any flush logs nothing. The three methods are
 * synchronized on the shared instance.
 */
package com.tencent.wns.report;

import com.tencent.wns.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Collects WNS reports; flush hands the collected ones to upload, which writes them to the log. */
public class ReportManager {
    private static final ReportManager instance = new ReportManager();

    private final List<ReportBuilder> pending = new ArrayList<>();
    private final List<ReportBuilder> flushed = new ArrayList<>();

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * The new builder is not recorded anywhere; it is collected only when passed to report.
     */
    public ReportBuilder newBuilder() {
        return new ReportBuilder();
    }

    public synchronized void report(ReportBuilder builder) {
        pending.add(builder);
    }

    public void reportStatus(int status) {
        Logger.info("ReportManager", "service status " + status);
    }

    public synchronized void flush() {
        flushed.addAll(pending);
        pending.clear();
    }

    public synchronized void upload() {
        for (ReportBuilder b : flushed) {
            Logger.info("ReportManager", "report " + Arrays.toString(b.getValues()));
        }
        flushed.clear();
    }
}
