package com.ixsalin.clinisys.transfert.pharmacie.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats: shown and typed dates are dd/MM/yyyy; server dates are yyyy-MM-dd, optionally
 * followed by a time ("yyyy-MM-dd'T'HH:mm:ss..."); timestamps are milliseconds. Formats use
 * Locale.ENGLISH so digits stay Latin whatever the app's language.
 */
public class DateFunction {

    private static final String DD_MM_YYYY = "dd/MM/yyyy";
    private static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * A new format is built on every call because SimpleDateFormat is not thread-safe. Non-lenient
     * parsing rejects 31/02/2024 instead of rolling it to 02/03/2024.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        simpleDateFormat.setLenient(false);
        return simpleDateFormat;
    }

    /**
     * Parses the whole text; unchecked error when it does not match the pattern.
     */
    private static Date parse(String date, String regex, String pattern) {
        try {
            // The regex is needed because parse(String) accepts a matching prefix and single-digit
            // fields. Without it, "12/05/2024abc" and "1/5/2024" would both be accepted.
            if (date == null || !date.matches(regex)) throw new ParseException("" + date, 0);
            return format(pattern).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date invalide : " + date, e);
        }
    }

    /** Timestamp (ms) shown as dd/MM/yyyy. */
    public static String getDate(long time) {
        // The date is taken in the device time zone.
        return format(DD_MM_YYYY).format(new Date(time));
    }

    /** Server date string shown as dd/MM/yyyy. */
    public static String getDate(String date) {
        return setFormatDateDDMMYYYY(date);
    }

    /** Timestamp (ms) as a date and time query parameter: yyyy-MM-dd'T'HH:mm:ss. */
    public static String getDateHeure(long time) {
        // No zone suffix is added; the time is the device's local time.
        return format("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
    }

    /** Device date and time, dd/MM/yyyy HH:mm:ss (log lines). */
    public static String getCurrentDate() {
        return format(DD_MM_YYYY + " HH:mm:ss").format(new Date());
    }

    /** The calendar's day as dd/MM/yyyy. */
    public static String getDateString(Calendar calendar) {
        return format(DD_MM_YYYY).format(calendar.getTime());
    }

    public static Date getDateFromTimeStamp(long time) {
        return new Date(time);
    }

    /** True for an existing day written dd/MM/yyyy. */
    public static boolean isDateValid(String date) {
        try {
            parse(date, "\\d{2}/\\d{2}/\\d{4}", DD_MM_YYYY);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** dd/MM/yyyy to the timestamp (ms) of that day at 00:00, device time zone. */
    public static long convertStringToTimestamp(String date) {
        // Example: "12/05/2024" gives midnight of 12 May in the device time zone.
        return parse(date, "\\d{2}/\\d{2}/\\d{4}", DD_MM_YYYY).getTime();
    }

    /**
     * Expiry date of a scanned label code;expiry;lot;qty, written dd/MM/yyyy or dd/MM/yy, to the
     * timestamp (ms) of that day at 00:00 (compared with Config.CURRENTE_DATE).
     */
    public static long convertStringToTimestamp_(String date) {
        // With "yy", a 2-digit year is read in the current century and a 4-digit one as is.
        return parse(date.trim(), "\\d{2}/\\d{2}/(\\d{2}|\\d{4})", "dd/MM/yy").getTime();
    }

    /**
     * Server date (yyyy-MM-dd, with or without a time after it) to dd/MM/yyyy. Any other text,
     * such as a date already in dd/MM/yyyy or "", comes back unchanged; null gives "".
     */
    public static String setFormatDateDDMMYYYY(String date) {
        if (date == null) return "";
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) return date;
        // Example: "2024-05-12T08:30:00" becomes "2024-05-12", then "12/05/2024". "2024-13-40"
        // passes the regex but throws IllegalArgumentException.
        return format(DD_MM_YYYY).format(parse(date.substring(0, 10), ".*", YYYY_MM_DD));
    }

    /**
     * dd/MM/yyyy to yyyy-MM-dd (dates sent to the server). Any other text, such as "" for an
     * article without expiry, comes back unchanged; null gives "".
     */
    public static String setFormatDateYYYYMMDD(String date) {
        if (date == null) return "";
        if (!date.matches("\\d{2}/\\d{2}/\\d{4}")) return date;
        // "31/02/2024" passes the regex but throws IllegalArgumentException.
        return format(YYYY_MM_DD).format(parse(date, ".*", DD_MM_YYYY));
    }

    /** Server date (yyyy-MM-dd, with or without a time after it) to the timestamp (ms) of that day. */
    public static Long setFormatDateyyyyMMddToLong(String date) {
        // Math.min makes text shorter than 10 characters fail the regex instead of throwing
        // StringIndexOutOfBoundsException. The result is midnight in the device time zone.
        return parse(date == null ? null : date.substring(0, Math.min(10, date.length())), "\\d{4}-\\d{2}-\\d{2}", YYYY_MM_DD).getTime();
    }
}
