/*
 * Dumps thread stacks to a file from the calling thread. Each snapshot appends a header line with
 * the time in milliseconds, followed by the quoted name, state and stack of each matching thread.
 * The file is opened for appending, so the output of several runs accumulates.
 */
package com.tencent.util;

import android.content.Context;

import com.tencent.common.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Writes the stacks of the app's threads to a file, to find out what holds up a start: count
 * snapshots, intervalSeconds apart, of the threads whose name contains filter (all when empty).
 */
public final class TraceRecorder {

    /**
     * The class is used only through its static method.
     */
    private TraceRecorder() {
    }

    public static void startTrace(Context context, String path, String filter, int intervalSeconds, int count) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            // Runs on the caller's thread and blocks it: a count of 3 with intervalSeconds 2
            // sleeps twice, 4 seconds in all, since no sleep comes before the first snapshot. A
            // count of 0 or less writes nothing.
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    Thread.sleep(intervalSeconds * 1000L);
                }
                out.println("---- snapshot " + (i + 1) + " at " + System.currentTimeMillis());
                // The map includes the calling thread, stopped in this very call.
                for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                    Thread thread = entry.getKey();
                    if (filter != null && filter.length() > 0 && !thread.getName().contains(filter)) {
                        continue;
                    }
                    out.println("\"" + thread.getName() + "\" " + thread.getState());
                    for (StackTraceElement element : entry.getValue()) {
                        out.println("    at " + element);
                    }
                }
            }
        } catch (Exception e) {
            // A failure to open the file, or an interrupt during the sleep, ends the run here; the
            // snapshots written before it stay in the file.
            Logger.error("TraceRecorder", 1, "startTrace error:" + e);
        }
    }
}
