package com.fr.general;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formats and conversions between dates, strings and other objects.
 */
public class DateUtils {

    /**
     * Day only, "yyyy-MM-dd". Shared instances are not thread-safe: synchronize on them when used
     * from several threads.
     */
    public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Day and time to the second, "yyyy-MM-dd HH:mm:ss", read back by object2Date.
     */
    public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Patterns that object2Date and string2Date try in turn; the longest first.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd",
            "yyyy.MM.dd.HH.mm.ss.SSS",
            "yyyy.MM.dd.HH.mm.ss",
            "yyyy.MM.dd",
            "yyyyMMddHHmmssSSS",
            "yyyyMMddHHmmss",
            "yyyyMMdd",
            "EEE MMM dd HH:mm:ss zzz yyyy",
    };

    private DateUtils() {
    }

    /**
     * The date as "yyyyMMddHHmmssSSS", fit for file and folder names.
     */
    public static String getDate2AllIncludeSSS(Date date) {
        // A new format on each call, so concurrent callers share no state, unlike the shared
        // constants.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }

    /**
     * Reads a date from a string in one of the known patterns.
     *
     * @param str        the text
     * @param returnNull what an unreadable text gives: null if true, the current time if false
     */
    public static Date string2Date(String str, boolean returnNull) {
        Date date = parse(str);
        // With returnNull false an unreadable text gives the current time, and callers cannot tell
        // it from a parsed date.
        if (date == null && !returnNull) {
            return new Date();
        }
        return date;
    }

    /**
     * Reads a date from an object: a date, a calendar, a number of milliseconds or a text in
     * one of the known patterns.
     *
     * @param obj        the object
     * @param returnNull what an unreadable object gives: null if true, the current time if false
     */
    public static Date object2Date(Object obj, boolean returnNull) {
        Date date = null;
        if (obj instanceof Date) {
            date = (Date) obj;
        } else if (obj instanceof Calendar) {
            date = ((Calendar) obj).getTime();
        } else if (obj instanceof Number) {
            // A number is milliseconds since the epoch; longValue drops fractions, so 1500.9 gives
            // 1500 ms.
            date = new Date(((Number) obj).longValue());
        } else if (obj != null) {
            // Any other object is read from its toString() text.
            date = parse(obj.toString());
        }
        if (date == null && !returnNull) {
            return new Date();
        }
        return date;
    }

    /**
     * date1 minus date2, in the unit: "ms", "s", "m" (minutes), "h", "d"; other units give
     * milliseconds. A null date gives 0.
     */
    public static long subtractDate(Date date1, Date date2, String unit) {
        if (date1 == null || date2 == null) {
            // A missing date gives 0, the same result as two equal dates.
            return 0;
        }
        long diff = date1.getTime() - date2.getTime();
        if ("s".equals(unit)) {
            // Integer division truncates toward zero: a 90 s difference in "m" gives 1, and -90 s
            // gives -1.
            return diff / 1000L;
        } else if ("m".equals(unit)) {
            return diff / (60L * 1000L);
        } else if ("h".equals(unit)) {
            return diff / (60L * 60L * 1000L);
        } else if ("d".equals(unit)) {
            return diff / (24L * 60L * 60L * 1000L);
        }
        // Any other unit, "ms", null or unknown, gives milliseconds.
        return diff;
    }

    private static Date parse(String str) {
        if (str == null) {
            return null;
        }
        // Surrounding blanks are ignored; a blank text gives null.
        String text = str.trim();
        if (text.length() == 0) {
            return null;
        }
        for (String pattern : PATTERNS) {
            // The Date.toString() pattern uses the US locale, so English day and month names are
            // read whatever the default locale is.
            SimpleDateFormat format = pattern.startsWith("EEE")
                    ? new SimpleDateFormat(pattern, java.util.Locale.US) : new SimpleDateFormat(pattern);
            // Non-lenient: month 13 or day 32 is rejected instead of rolled into the next month.
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);
            // The whole text must be used. Otherwise a day-only pattern would accept a text with a
            // time and drop the time.
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
