/*
 * Formats timestamps as short labels relative to today. formatTime shows times for today, a
 * "yesterday" label, or a full date. formatLiveStart shows today, tomorrow, or a month-day start
 * time. Both methods read the device clock and the target time into one shared Calendar and
 * classify the day gap with compareDays, whose codes choose the pattern.
 */
package com.tencent.kapu.utils;

import android.content.Context;

import com.tencent.kapu.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 直播中的时间格式化
 *
 */
public class LiveTimeFormatter {

    /**
     * Created lazily and shared by both formatters; each call sets it to now, reads the fields,
     * then sets it to the target, so the fields must be read right after each setTimeInMillis.
     */
    private static Calendar calendar;

    public static String formatTime(Context context, long timestamp) {
        return formatTime(context, timestamp, false);
    }

    public static String formatTime(Context context, long timestamp, boolean withSeconds) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Today's year and day-of-year are read first because the same Calendar is reset to the
        // target timestamp just below.
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // Only codes 1 (same day) and 2 (target one day earlier) get short forms; every other
        // code, including 5 for a different year, falls to the full yyyy-MM-dd pattern.
        int delta = compareDays(nowYear, nowMonth, nowDay, year, month, day);
        String format;
        switch (delta) {
            case 1:
                format = withSeconds ? "HH:mm:ss" : "HH:mm";
                return new SimpleDateFormat(format, context.getResources().getConfiguration().locale).format(new Date(timestamp));
            case 2:
                format = withSeconds ? "HH:mm:ss" : "HH:mm";
                String d = "昨天";
                return String.format("%s %s", d, new SimpleDateFormat(format, context.getResources().getConfiguration().locale).format(new Date(timestamp)));
            default:
                format = withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
                return new SimpleDateFormat(format, context.getResources().getConfiguration().locale).format(new Date(timestamp));
        }
    }

    public static String formatLiveStart(Context context, long liveStartTime) {
        // liveStartTime is in seconds, so it is scaled to milliseconds before comparing with the
        // clock and formatting.
        final long ms = liveStartTime * 1000L;
        // A start time at or before now returns the live_error_not_start string instead of a time
        // label.
        if (System.currentTimeMillis() >= ms) {
            return context.getResources().getString(R.string.live_error_not_start);
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(ms);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int delta = compareDays(nowYear, nowMonth, nowDay, year, month, day);
        switch (delta) {
            case 1:
                return String.format("%s %s开播", "今天", new SimpleDateFormat("HH:mm", context.getResources().getConfiguration().locale).format(new Date(ms)));
            // Code 6 means the start falls on the next day of the same year.
            case 6:
                return String.format("%s %s开播", "明天", new SimpleDateFormat("HH:mm", context.getResources().getConfiguration().locale).format(new Date(ms)));
            default:
                return String.format("%s开播", new SimpleDateFormat("MM月dd日 HH:mm", context.getResources().getConfiguration().locale).format(new Date(ms)));
        }
    }

    /**
     * Compares only year and day-of-year. It returns 5 for a different year, 1 for the same day, 2
     * if the target is one day earlier, 3 if it is two days earlier, 6 if it is one day later, and
     * 4 otherwise. For example, today at day 100 and a target at day 99 give 2. A target on Dec 31
     * viewed on Jan 1 gives 5, because the years differ.
     */
    private static int compareDays(int nowYear, int nowMonth, int nowDay, int year, int month, int day) {
        if (nowYear != year) {
            return 5;
        }
        if (nowDay == day) {
            return 1;
        } else if (nowDay == day + 1) {
            return 2;
        } else if (nowDay == (day + 2)) {
            return 3;
        } else if (nowDay == (day - 1)) {
            return 6;
        } else {
            return 4;
        }
    }
}
