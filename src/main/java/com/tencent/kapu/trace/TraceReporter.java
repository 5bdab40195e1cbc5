/*
 * Keeps open traces in one map keyed by a string built from the id, optionally with a sub key and
 * url, guarded by the class lock. start opens a trace, and the step calls record each numbered
 * step's start, cost, result code and detail. end or finish removes the trace and, when reporting,
 * sends it. Sending builds one line of total time, dimensions and steps in ascending step order,
 * logs it and hands it to UserAction with the current user and SDK type. The flag and report
 * helpers send single events without a trace.
 */
package com.tencent.kapu.trace;

import android.os.SystemClock;

import com.tencent.beacon.event.UserAction;
import com.tencent.common.log.Logger;
import com.tencent.kapu.trace.sdk.TraceSdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Timing traces of the app's flows (start, pages, publishing, feed lists), each under a numeric
 * id. A trace is started, its steps are started and ended with a result code, and when the trace
 * ends its steps' durations and codes are logged and reported as one event.
 */
public class TraceReporter {
    private static final String TAG = "TraceReporter";

    /**
     * Null until start(TraceSdk) runs; events sent before then carry type 0.
     */
    private static TraceSdk sSdk;
    /**
     * Never null, because setUser maps null to the empty string.
     */
    private static String sUser = "";
    private static final Map<String, Trace> sTraces = new HashMap<>();

    static class Step {
        long start;
        /**
         * Stays -1 until the step is ended; send then counts the step as successful whatever its
         * code.
         */
        long cost = -1;
        int code;
        String detail = "";
    }

    static class Trace {
        final String key;
        final long start;
        /**
         * A TreeMap, so steps appear in the report sorted by number.
         */
        final Map<Integer, Step> steps = new TreeMap<>();
        String dims = "";

        Trace(String key, long start) {
            this.key = key;
            this.start = start;
        }

        /**
         * A step that was never started begins at the trace's start time, so ending it without
         * startStep measures from the start of the trace.
         */
        Step step(int step) {
            Step s = steps.get(step);
            if (s == null) {
                s = new Step();
                s.start = start;
                steps.put(step, s);
            }
            return s;
        }
    }

    public static synchronized void start(TraceSdk sdk) {
        sSdk = sdk;
    }

    /**
     * Starting again under an existing key replaces the open trace, dropping its steps unreported.
     */
    public static void start(int id) {
        begin(String.valueOf(id), SystemClock.uptimeMillis());
    }

    /**
     * The key joins id, sub and url, e.g. id 5, sub "a" and url "u" give "5a|u". With an empty sub
     * it matches the "id|url" key used by stepStart, stepEnd and end(id, sub).
     */
    public static void start(int id, String sub, String url) {
        begin(id + sub + "|" + url, SystemClock.uptimeMillis());
    }

    private static synchronized Trace begin(String key, long time) {
        Trace trace = new Trace(key, time);
        sTraces.put(key, trace);
        return trace;
    }

    /**
     * Any step or parameter call under an unknown key opens a trace there, starting now.
     */
    private static synchronized Trace get(String key) {
        Trace trace = sTraces.get(key);
        return trace != null ? trace : begin(key, SystemClock.uptimeMillis());
    }

    public static synchronized void startStep(int id, int step) {
        get(String.valueOf(id)).step(step).start = SystemClock.uptimeMillis();
    }

    /**
     * args are concatenated without separators into the detail, replacing any earlier detail;
     * addStepExtra appends instead.
     */
    public static synchronized void endStep(int id, int step, int code, Object... args) {
        Step s = get(String.valueOf(id)).step(step);
        s.cost = SystemClock.uptimeMillis() - s.start;
        s.code = code;
        s.detail = join(args);
    }

    public static synchronized void addStepExtra(int id, int step, Object... extras) {
        Step s = get(String.valueOf(id)).step(step);
        s.detail = s.detail + join(extras);
    }

    /**
     * Uses caller-supplied times, which must be on the uptimeMillis clock of the trace start for
     * costs to be meaningful.
     */
    public static synchronized void stepStart(int id, String url, int step, long time) {
        get(id + "|" + url).step(step).start = time;
    }

    public static synchronized void stepEnd(int id, String url, int step, long time, int code, Object... args) {
        Step s = get(id + "|" + url).step(step);
        s.cost = time - s.start;
        s.code = code;
        s.detail = join(args);
    }

    /**
     * The key is the id followed directly by sub, so an empty sub targets the trace opened by
     * start(id).
     */
    public static synchronized void setParams(int id, String sub, int[] params) {
        get(id + sub).dims = Arrays.toString(params);
    }

    /**
     * dims becomes dim2 immediately followed by the bracketed array, e.g. "x" and {1, 2} give
     * "x[1, 2]".
     */
    public static synchronized void setDimensions(int id, String sub, String dim1, String dim2, int[] dims) {
        get(id + sub + "|" + dim1).dims = dim2 + Arrays.toString(dims);
    }

    public static void end(int id) {
        finish(String.valueOf(id), true);
    }

    public static void end(int id, String sub) {
        finish(id + "|" + sub, true);
    }

    /**
     * Ends the trace; it is reported only when report is true.
     */
    public static void finish(int id, boolean report) {
        finish(String.valueOf(id), report);
    }

    /**
     * The removal happens under the lock, but sending runs outside it, so the lock is not held
     * while logging and reporting.
     */
    private static void finish(String key, boolean report) {
        Trace trace;
        synchronized (TraceReporter.class) {
            trace = sTraces.remove(key);
        }
        if (trace != null && report) {
            send(trace);
        }
    }

    /**
     * Ends and reports every trace still open.
     */
    public static void flush() {
        // The open traces are copied and the map cleared under the lock, then each is sent outside
        // it; traces opened meanwhile stay open.
        Trace[] open;
        synchronized (TraceReporter.class) {
            open = sTraces.values().toArray(new Trace[0]);
            sTraces.clear();
        }
        for (Trace trace : open) {
            send(trace);
        }
    }

    /**
     * For these single events, success means code 0.
     */
    public static void flag(int id, int code, String message) {
        event("kapu_trace_flag", code == 0, "id=" + id + ",code=" + code + ",msg=" + message);
    }

    public static void report(int code, Object detail) {
        event("kapu_trace_report", code == 0, "code=" + code + ",detail=" + detail);
    }

    public static void reportCmdResult(int code, String cmd) {
        event("kapu_trace_cmd", code == 0, "cmd=" + cmd + ",code=" + code);
    }

    public static void reportDownload(int code, String url) {
        event("kapu_trace_download", code == 0, "url=" + url + ",code=" + code);
    }

    public static synchronized void setUser(String uid) {
        sUser = uid == null ? "" : uid;
    }

    private static void send(Trace trace) {
        long total = SystemClock.uptimeMillis() - trace.start;
        StringBuilder sb = new StringBuilder("trace=").append(trace.key).append(",total=").append(total)
                .append(",dims=").append(trace.dims);
        // The trace fails only if an ended step has a nonzero code. Steps 1 at 120/0 and 2 at -1/3
        // still report success, because step 2 was never ended.
        boolean ok = true;
        for (Map.Entry<Integer, Step> e : trace.steps.entrySet()) {
            Step s = e.getValue();
            ok &= s.code == 0 || s.cost < 0;
            sb.append(",step").append(e.getKey()).append('=').append(s.cost).append('/').append(s.code)
                    .append('/').append(s.detail);
        }
        event("kapu_trace", ok, sb.toString());
    }

    /**
     * The user and type are read under the lock and the rest runs outside it. Each event goes to
     * the local log and to UserAction, with detail, user and type as parameters.
     */
    private static void event(String name, boolean success, String detail) {
        String user;
        int type;
        synchronized (TraceReporter.class) {
            user = sUser;
            type = sSdk != null ? sSdk.type : 0;
        }
        Logger.info(TAG, 1, name, " ", detail, ",user=", user);
        Map<String, String> params = new HashMap<>();
        params.put("detail", detail);
        params.put("user", user);
        params.put("type", String.valueOf(type));
        UserAction.onUserAction(name, success, -1, -1, params, false, false);
    }

    /**
     * Null elements are appended as "null", and a null array gives an empty string.
     */
    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object a : args) {
                sb.append(a);
            }
        }
        return sb.toString();
    }
}
