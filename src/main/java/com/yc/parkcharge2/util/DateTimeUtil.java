package com.yc.parkcharge2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        // A new SimpleDateFormat on every call, because instances are not thread-safe; default
        // time zone and locale.
        return new SimpleDateFormat(DATE).format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME).format(date);
    }

    /**
     * Returns null when the text is not a "yyyy-MM-dd" date.
     */
    public static Date parseDate(String date) {
        return parse(date, DATE);
    }

    /**
     * Returns null when the text is not a "yyyy-MM-dd HH:mm:ss" time.
     */
    public static Date parseDateTime(String dateTime) {
        return parse(dateTime, DATE_TIME);
    }

    private static Date parse(String text, String pattern) {
        try {
            // Parsing is lenient: an out-of-range month or day rolls over, and text after the
            // pattern is ignored.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
