package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers of the chat kit.
 */
public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** True when more than timeout milliseconds have passed since time. */
    public static boolean checkIsTimeOut(long time, long timeout) {
        return System.currentTimeMillis() - time > timeout;
    }

    /** A duration in milliseconds (the call timer's) as mm:ss, or h:mm:ss from one hour. */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** The date of time, as yyyy-MM-dd followed by a space. */
    public static String getDateString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(new Date(time));
    }

    /** The clock time of time, as HH:mm:ss. */
    public static String getTimeString(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * How a message list shows a time: the clock time for today, "Yesterday HH:mm", the month and
     * day within this year, else the full date.
     */
    public static String getTimeShowString2(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String clock = new SimpleDateFormat("HH:mm", Locale.US).format(then.getTime());
        if (sameDay(now, then)) {
            return clock;
        }
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, then)) {
            return "Yesterday " + clock;
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(then.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(then.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
