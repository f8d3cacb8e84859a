package com.dalrotia.tata.libs.utils;

import com.dalrotia.goddess.library.util.ApiUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * String helpers: MD5, date formatting and parsing, file sizes.
 */
public class StringUtils {

    public static String MD5Encode(String origin) {
        return ApiUtils.MD5Encode(origin);
    }

    public static String formatDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * "刚刚" under a minute ago, "N分钟前" under an hour, "今天 HH:mm" and "昨天 HH:mm" for today and
     * yesterday, otherwise the pattern.
     */
    public static String formatSmartDateTime(Date date, String pattern) {
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        int days = daysBeforeToday(date);
        if (days == 0) {
            return "今天 " + formatDateTime(date, "HH:mm");
        }
        if (days == 1) {
            return "昨天 " + formatDateTime(date, "HH:mm");
        }
        return formatDateTime(date, pattern);
    }

    /**
     * For chat lists: "HH:mm" today, "昨天 HH:mm" yesterday, otherwise the pattern.
     */
    public static String formatSmartDateTimeChat(Date date, String pattern) {
        int days = daysBeforeToday(date);
        if (days == 0) {
            return formatDateTime(date, "HH:mm");
        }
        if (days == 1) {
            return "昨天 " + formatDateTime(date, "HH:mm");
        }
        return formatDateTime(date, pattern);
    }

    /**
     * Calendar days from the date's day to today: 0 today, 1 yesterday, negative in the future.
     */
    private static int daysBeforeToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{day, today}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounded, so a daylight-saving day of 23 or 25 hours still counts as one.
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * e.g. 512B, 1.50KB, 2.25MB, 1.00GB.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when it does not parse.
     */
    public static Date parseDate(String date) {
        return parseDate(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Null when the text is null or does not parse.
     */
    public static Date parseDate(String date, SimpleDateFormat format) {
        if (date == null) {
            return null;
        }
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
