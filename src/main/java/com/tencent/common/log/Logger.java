/*
 * Every public call goes through write(). It drops non-USR levels while debug logging is off,
 * joins the message parts into one string, prints it to logcat and then appends it, with a
 * timestamp, to the current hour's file. File appends are serialized on the class lock. The log
 * folder is resolved lazily, once the application context exists, and then cached.
 */
package com.tencent.common.log;

import android.app.Application;
import android.util.Log;

import com.tencent.common.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Levels: 1 always logged, 2 (colour level) and 4 (develop level) only while debug
 * logging is on. Each line goes to logcat and to the hour's file in getLogDir(), named
 * logPrefix + hour tag + ".log", which LogManager collects and zips.
 */
public class Logger {
    public static final int USR = 1;
    public static final int CLR = 2;
    public static final int DEV = 4;

    public static final String logPrefix = "kapu_";

    /**
     * Starts on, so CLR and DEV lines are kept until setDebugEnabled(false) is called; volatile so
     * a change made on one thread is seen by loggers on others.
     */
    private static volatile boolean sDebugEnabled = true;
    /**
     * SimpleDateFormat is not thread-safe, so this instance is only used inside the synchronized
     * appendToFile.
     */
    private static final SimpleDateFormat sLineFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Returns a new formatter on each call, so callers on any thread can use it; the hour tag
     * changes once an hour, so all lines from the same hour share one file.
     */
    public static SimpleDateFormat getHourFormat() {
        return new SimpleDateFormat("yy.MM.dd.HH", Locale.US);
    }

    private static String sLogDir;

    /**
     * The "logs/" folder of the app's storage root (the same folder as StoragePaths.logDir): the
     * app's external "kapu" folder, else its internal one. Null until the app has a context.
     */
    public static synchronized String getLogDir() {
        // Nothing is cached while the context is missing, so a later call tries again. Lines
        // logged before then reach logcat only.
        if (sLogDir == null) {
            Application app = BaseApplication.getContext();
            if (app == null) {
                return null;
            }
            // getExternalFilesDir returns null when external storage is unavailable, which is the
            // case that falls back to the internal files folder.
            File base = app.getExternalFilesDir("kapu");
            if (base == null) {
                base = new File(app.getFilesDir(), "kapu");
            }
            sLogDir = base.getAbsolutePath() + "/logs/";
        }
        return sLogDir;
    }

    public static boolean isDebugEnabled() {
        return sDebugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    /**
     * The colour, develop and verbose checks all just mirror sDebugEnabled, while isInfoEnabled is
     * always true.
     */
    public static boolean isColorLevel() {
        return sDebugEnabled;
    }

    public static boolean isDevelopLevel() {
        return sDebugEnabled;
    }

    public static boolean isInfoEnabled() {
        return true;
    }

    public static boolean isVerboseEnabled() {
        return sDebugEnabled;
    }

    public static void log(String tag, int level, Object... msg) {
        write(Log.INFO, tag, level, msg);
    }

    public static void info(String tag, int level, Object... msg) {
        write(Log.INFO, tag, level, msg);
    }

    public static void debug(String tag, int level, Object... msg) {
        write(Log.DEBUG, tag, level, msg);
    }

    public static void verbose(String tag, int level, Object... msg) {
        write(Log.VERBOSE, tag, level, msg);
    }

    /**
     * Uses CLR, so this overload is silent while debug logging is off, whatever the caller expects
     * of a verbose line.
     */
    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, CLR, msg);
    }

    public static void warn(String tag, int level, Object... msg) {
        write(Log.WARN, tag, level, msg);
    }

    public static void error(String tag, int level, Object... msg) {
        write(Log.ERROR, tag, level, msg);
    }

    /**
     * The throwable is moved to the end of the parts, so its stack trace follows the message text.
     */
    public static void exception(String tag, int level, Throwable t, Object... msg) {
        Object[] all = new Object[msg.length + 1];
        System.arraycopy(msg, 0, all, 0, msg.length);
        all[msg.length] = t;
        write(Log.ERROR, tag, level, all);
    }

    public static void exception(String tag, int level, String msg, Throwable t) {
        write(Log.ERROR, tag, level, msg, t);
    }

    private static void write(int priority, String tag, int level, Object... msg) {
        // Only USR (1) passes while debug logging is off; for example, level 2 or 4 then returns
        // here, before any formatting work.
        if (level != USR && !sDebugEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : msg) {
            // A throwable becomes a newline plus its full stack trace. An empty Object[] part is
            // skipped, so it leaves nothing in the text, while every other part is appended with
            // its toString form.
            if (part instanceof Throwable) {
                StringWriter sw = new StringWriter();
                ((Throwable) part).printStackTrace(new PrintWriter(sw));
                sb.append('\n').append(sw);
            } else if (!(part instanceof Object[]) || ((Object[]) part).length != 0) {
                sb.append(part);
            }
        }
        String text = sb.toString();
        Log.println(priority, tag, text);
        // The file gets the same text as logcat, with a time and the tag added by appendToFile.
        appendToFile(tag, text);
    }

    /**
     * Synchronized on the class, which keeps lines from different threads whole and guards
     * sLineFormat.
     */
    private static synchronized void appendToFile(String tag, String text) {
        String dir = getLogDir();
        if (dir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, logPrefix + getHourFormat().format(now) + ".log");
        File parent = file.getParentFile();
        // If the folder can't be created, the line is dropped quietly and exists only in logcat.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return;
        }
        // The file is opened in append mode and closed again for every line, so nothing is
        // buffered across calls and a crash loses at most the line being written.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(sLineFormat.format(now) + " " + tag + ": " + text + "\n");
        } catch (IOException e) {
            // The failure goes straight to logcat rather than through Logger, so it cannot
            // re-enter appendToFile.
            Log.w("Logger", "write log file failed: " + e);
        }
    }

    /**
     * A log file picked for upload.
     */
    public static class LogFileItem extends File {
        /** Put before and after the name of its zip entry. */
        public String prefix = "";
        public String stuffix = "";

        public LogFileItem(String path) {
            super(path);
        }

        public LogFileItem(String dir, String name) {
            super(dir, name);
        }

        public LogFileItem(File dir, String name) {
            super(dir, name);
        }
    }
}
