package tv.caldelio.threeready.api.generic.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to parse and format time based information
 */
public class TimeUtils {

    public static final String SHORT_TIME_STAMP_FORMAT = "%1$s,  %2$s - %3$s";
    public static final String LONG_TIME_STAMP_FORMAT = "%1$s, %2$s. %3$s,  %4$s - %5$s";
    public static final String DETAILS_TIME_STAMP_FORMAT = "%1$s %2$s - %3$s";
    public static final String DIVIDER = "  I  ";
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    public static final String PATTERN_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Get a full time builder instance.
     */
    public static TimeBuilder builder() {
        return new TimeBuilder(UTC);
    }

    /**
     * Get a full time builder instance with a specific time zone set.
     *
     * @param timeZone Time zone of the full time.
     */
    public static TimeBuilder builder(TimeZone timeZone) {
        return new TimeBuilder(timeZone);
    }

    /**
     * Check if two timestamps belong to the same day.
     *
     * @param firstTime  First time to check
     * @param secondTime Second time to check
     * @return True if the timestamps are same date time.
     */
    public static boolean isSameDay(long firstTime, long secondTime) {
        // The calendars use the default time zone, so "same day" means the same local date, not
        // the same UTC date.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTimeInMillis(firstTime);
        calendar2.setTimeInMillis(secondTime);

        return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @param timeMillis  The time to check if it is yesterday.
     * @param presentTime The time to use as a reference.
     * @return true if timeMillis is yesterday compared to presentTime otherwise false.
     */
    public static boolean isYesterday(long timeMillis, long presentTime) {
        // Shifts the reference by exactly 24 hours; on a day with a daylight-saving change this
        // can land on a different calendar day than the day before.
        return isSameDay(timeMillis, presentTime - TimeUnit.DAYS.toMillis(1));
    }

    /**
     * @param timeMillis  The time to check if it is tomorrow.
     * @param presentTime The time to use as a reference.
     * @return true if timeMillis is tomorrow compared to presentTime otherwise false.
     */
    public static boolean isTomorrow(long timeMillis, long presentTime) {
        return isSameDay(timeMillis, presentTime + TimeUnit.DAYS.toMillis(1));
    }

    /**
     * @param timeMillis The time to check if it is today.
     * @return True if the given timestamp represents today's date time.
     */
    public static boolean isToday(long timeMillis) {
        return isSameDay(timeMillis, System.currentTimeMillis());
    }

    /**
     * @param timeMillis The time which it needs to be format.
     * @return The format timestamp in ISO8601 format.
     */
    public static String formatISO8601(long timeMillis) {
        return formatISO8601(timeMillis, UTC);
    }

    /**
     * @param timeMillis The time which it needs to be format.
     * @param timeZone The timezone corresponding to the given timestamps.
     * @return String representation of the timestamp in ISO8601 format.
     */
    public static String formatISO8601(long timeMillis, TimeZone timeZone) {
        // A new SimpleDateFormat is created per call because the class is not thread-safe.
        DateFormat df = new SimpleDateFormat(PATTERN_ISO8601, Locale.US);
        df.setTimeZone(timeZone);
        return df.format(new Date(timeMillis));
    }

    /**
     * Calculates the time difference in milliseconds between
     * the nano time and the current time.
     *
     * @param fromNanos Nano time as reference.
     * @return The time difference in milliseconds.
     */
    public static float nanoDeltaMillis(long fromNanos) {
        long toNanos = System.nanoTime();
        // Going through microseconds keeps sub-millisecond precision, e.g. a 1,500,000 ns delta
        // gives 1500 µs and 1.5 ms.
        long microDelta = TimeUnit.NANOSECONDS.toMicros(toNanos - fromNanos);
        return microDelta / 1000F;
    }

    /**
     * @return DateTimeParser instance to parse a Period from a given String
     */
    public static DateTimeParser getDateTimeParser() {
        return new DateTimeParser();
    }

    /**
     * Helper class for parsing Instant values.
     */
    public static class DateTimeParser {

        /*
        * Instant-building pattern, per ISO 8601
        *
        * Splits into following groups:
        *   * Sign
        *   * Number of days
        *   * Whether a period of time follows
        *   * Number of hours
        *   * Number of minutes
        *   * Number of seconds
        *   * Decimal part of seconds
        * */
        private static final Pattern PATTERN = Pattern.compile(
                "([-+]?)" + // sign
                        "P(?:([-+]?[0-9]+)D)?" + // days (optional)
                        "(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?" + // hours and minutes (optional)
                        "(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?", // seconds (optional)
                Pattern.CASE_INSENSITIVE);

        /**
         * The parser reuses one calendar, so a single instance must not be shared across threads.
         */
        private final Calendar calendar;

        DateTimeParser() {
            calendar = Calendar.getInstance(UTC);
        }

        /**
         * Parse the given string to date.
         *
         * @param str The string that needs to be parsed.
         */
        public long parse(String str) throws NumberFormatException {
            // Reads fixed positions of a "yyyy-MM-ddTHH:mm:ss" string in UTC. Input shorter than
            // 19 characters throws StringIndexOutOfBoundsException, non-digits throw
            // NumberFormatException, and fractions and zone suffixes are ignored.
            int year = Integer.parseInt(str.substring(0, 4));
            int month = Integer.parseInt(str.substring(5, 7)) - 1;
            int day = Integer.parseInt(str.substring(8, 10));
            int hour = Integer.parseInt(str.substring(11, 13));
            int minute = Integer.parseInt(str.substring(14, 16));
            int second = Integer.parseInt(str.substring(17, 19));

            // clear() resets the milliseconds and any fields left over from an earlier parse.
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            return calendar.getTime().getTime();
        }

        /**
         * Parse the given string to duration.
         *
         * @param str Value that needs to be parsed as a Duration
         */
        public long parseDuration(CharSequence str) {
            Matcher matcher = PATTERN.matcher(str);
            if (matcher.matches()
                    && !("T".equals(matcher.group(3)))) { // T not followed by any numbers

                boolean negate = "-".equals(matcher.group(1));

                String days = matcher.group(2);
                String hours = matcher.group(4);
                String minutes = matcher.group(5);
                String seconds = matcher.group(6);

                if (days != null || hours != null || minutes != null || seconds != null) {
                    calendar.clear();

                    try {
                        if (days != null) {
                            // After clear() the calendar sits at 1 January 1970 UTC, i.e. epoch 0,
                            // so day N becomes date N + 1. For example "P2DT3H" gives 2 ×
                            // 86,400,000 + 3 × 3,600,000 = 183,600,000 ms.
                            calendar.set(Calendar.DATE, Integer.parseInt(days) + 1);
                        }
                        if (hours != null) {
                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
                        }
                        if (minutes != null) {
                            calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
                        }
                        if (seconds != null) {
                            // The fraction of seconds (group 7) is matched but never added to the
                            // result.
                            calendar.set(Calendar.SECOND, Integer.parseInt(seconds));
                        }

                        long result = calendar.getTime().getTime();

                        if (negate) {
                            // Only the leading sign negates the whole duration; signs on the
                            // single components are kept by the calendar arithmetic.
                            result *= -1;
                        }
                        return result;
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Text cannot be parsed to a Duration: " + str, e);
                    }
                }
            }
            // This is also reached for "P" with no components, which matches the pattern but has
            // no days or time.
            throw new IllegalArgumentException("Text cannot be parsed to a Duration: " + str);
        }
    }

    /**
     * Changes the timezone of a given date.
     *
     * @param date     The date which needs to have the timezone changed
     * @param fromZone The timezone of the date
     * @param toZone   The target timezone
     * @return The calendar instance with the new timezone.
     */
    public static Calendar changeTimezoneOfDate(Date date, TimeZone fromZone, TimeZone toZone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        long startMillis = calendar.getTimeInMillis();
        // Shifts the instant by the difference between the two zone offsets, e.g. from UTC+2 to
        // UTC moves it back 2 hours. Both offsets are taken at the original instant.
        long targetMillis = startMillis -
                ((long) fromZone.getOffset(startMillis) - toZone.getOffset(startMillis));
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(targetMillis);

        return calendar;
    }

    /**
     * Formats a time duration that will be in simple format, e.g.: 1h 33'.
     *
     * @param duration      The time interval in milliseconds
     * @param hourDesignator Symbol suffix for hours as requested. Could be anything
     * @param minuteDesignator Symbol suffix for minutes as requested. Could be anything
     */
    public static String formatSimpleTime(long duration, String hourDesignator, String minuteDesignator) {
        return formatSimpleHours(duration, hourDesignator) + " " + formatSimpleMinutes(duration, minuteDesignator);
    }

    /**
     * Formats a time duration that will only return the hours.
     *
     * @param millis      The time interval in milliseconds
     * @param designator Symbol suffix for hours as requested. Could be anything
     */
    public static String formatSimpleHours(long millis, String designator) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        return hours + designator;
    }

    /**
     * Formats a time duration that will only return the minutes left over after the full hours.
     *
     * @param millis The time interval in milliseconds.
     * @param designator Symbol suffix for minutes as requested. Could be anything
     */
    public static String formatSimpleMinutes(long millis, String designator) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Only the minutes left after whole hours are shown, e.g. 5,580,000 ms is 1 h and 33 min,
        // giving "33".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours));
        // Zero-padded to two digits, so 5 minutes prints as "05".
        return new StringBuilder().append(String.format(Locale.ROOT, "%02d", minutes)).append(designator).toString();
    }
}
