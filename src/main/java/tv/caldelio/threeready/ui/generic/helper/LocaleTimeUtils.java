package tv.caldelio.threeready.ui.generic.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.generic.contract.LocaleSettings;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;

/**
 * Utility class to get date and times with localised labels.
 */
public class LocaleTimeUtils {

    public static String getBroadcastTime(Broadcast broadcast, Translator translator, LocaleSettings localeSettings) {
        return getBroadcastTime(broadcast.getStart(), broadcast.getEnd(), translator, localeSettings);
    }

    public static String getBroadcastTime(long broadcastStart, long broadcastEnd, Translator translator, LocaleSettings localeSettings) {
        String day = getDayNameLocalized(broadcastStart, translator);

        // Two-digit day of month, e.g. "07".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd", Locale.getDefault());
        String date = dateFormatter.format(broadcastStart);

        String monthName = getMonthNameLocalized(broadcastStart, translator);

        SimpleDateFormat timeFormatter = new SimpleDateFormat(localeSettings.getTimeFormat(), Locale.getDefault());
        String startTime = timeFormatter.format(broadcastStart);

        timeFormatter = new SimpleDateFormat(localeSettings.getTimeFormat(), Locale.getDefault());
        String endTime = timeFormatter.format(broadcastEnd);

        // Yesterday, today and tomorrow are shown by name only; other days also get the date and
        // month.
        if (getShouldIncludeDate(broadcastStart)) {
            // Example: "Saturday, 21. July,  00:00 - 00:45".
            return String.format("%1$s, %2$s. %3$s,  %4$s - %5$s", day, date, monthName, startTime, endTime);
        }

        // Example: "Today,  20:15 - 21:00".
        return String.format("%1$s,  %2$s - %3$s", day, startTime, endTime);
    }

    /**
     * Like getBroadcastTime, but without the comma after the day label and always with the date
     * for days outside the yesterday-to-tomorrow range.
     */
    public static String getDetailsBroadcastTime(Broadcast broadcast, Translator translator, LocaleSettings localeSettings) {
        String day = getDayOfMonthLocalized(broadcast.getStart(), translator);

        SimpleDateFormat timeFormatter = new SimpleDateFormat(localeSettings.getTimeFormat(), Locale.getDefault());
        String startTime = timeFormatter.format(broadcast.getStart());

        timeFormatter = new SimpleDateFormat(localeSettings.getTimeFormat(), Locale.getDefault());
        String endTime = timeFormatter.format(broadcast.getEnd());

        return String.format("%1$s %2$s - %3$s", day, startTime, endTime);
    }

    /**
     * Get a prettified day for broadcast start.
     *
     * @param broadcastStart The start time of the broadcast.
     * @return Yesterday, today or tomorrow if the broadcast is in the +1 or -1 range, otherwise the day of the week.
     */
    private static String getDayNameLocalized(long broadcastStart, Translator translator) {
        switch (getDayDifference(broadcastStart)) {
            case -1:
                return translator.get("DAY_NAME_YESTERDAY");
            case 0:
                return translator.get("DAY_NAME_TODAY");
            case 1:
                return translator.get("DAY_NAME_TOMORROW");
            default:
                return getDayOfWeekLocalized(broadcastStart, translator);
        }
    }

    /**
     * Get a prettified day day of the month for broadcast start.
     *
     * @param broadcastStart The start time of the broadcast.
     * @return Yesterday, today or tomorrow if the broadcast is in the +1 or -1 range, otherwise the day of the month.
     */
    public static String getDayOfMonthLocalized(long broadcastStart, Translator translator) {
        switch (getDayDifference(broadcastStart)) {
            case -1:
                return translator.get("DAY_NAME_YESTERDAY");
            case 0:
                return translator.get("DAY_NAME_TODAY");
            case 1:
                return translator.get("DAY_NAME_TOMORROW");
            default:
                return String.format("%1$s, %2$s. %3$s",
                        getDayOfWeekLocalized(broadcastStart, translator),
                        new SimpleDateFormat("dd", Locale.getDefault()).format(broadcastStart),
                        getMonthNameLocalized(broadcastStart, translator));
        }
    }

    /**
     * Get a day difference in relation to now. A return value of -1 indicates broadcast
     * is from yesterday and a return value of 1 indicates broadcast is from tomorrow.
     *
     * @param broadcastStart The start time of the broadcast.
     * @return Day difference value.
     */
    private static int getDayDifference(long broadcastStart) {
        long startTime = System.currentTimeMillis();
        TimeZone tz = TimeZone.getDefault();
        broadcastStart += tz.getOffset(broadcastStart);
        startTime += tz.getOffset(startTime);
        // Java division truncates toward zero, so this relies on both shifted timestamps being
        // non-negative.
        return (int) ((broadcastStart / TimeUnit.DAYS.toMillis(1)) - (startTime / TimeUnit.DAYS.toMillis(1)));
    }

    /**
     * @param broadcastStart The start time of the broadcast.
     * @return true if the broadcast should display the day additional to
     * the day name. (e.g Saturday, 21. July, 00:00 - 00:45)
     */
    private static boolean getShouldIncludeDate(long broadcastStart) {
        // Only broadcasts two or more days away include the date; -1, 0 and 1 are covered by
        // relative names.
        return Math.abs(getDayDifference(broadcastStart)) > 1;
    }

    /**
     * Get the name of the day of the week from millis timestamp and display correct localised label.
     *
     * @param broadcastStart Milliseconds representing a broadcast start datetime.
     * @return The name of the day of the week. (e.g. Monday).
     */
    private static String getDayOfWeekLocalized(long broadcastStart, Translator translator) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(broadcastStart);

        // Past broadcasts get the "last <weekday>" labels, future ones the plain weekday labels.
        if (broadcastStart < System.currentTimeMillis()) {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return translator.get("DAY_NAME_LAST_MONDAY");
                case Calendar.TUESDAY:
                    return translator.get("DAY_NAME_LAST_TUESDAY");
                case Calendar.WEDNESDAY:
                    return translator.get("DAY_NAME_LAST_WEDNESDAY");
                case Calendar.THURSDAY:
                    return translator.get("DAY_NAME_LAST_THURSDAY");
                case Calendar.FRIDAY:
                    return translator.get("DAY_NAME_LAST_FRIDAY");
                case Calendar.SATURDAY:
                    return translator.get("DAY_NAME_LAST_SATURDAY");
                case Calendar.SUNDAY:
                    return translator.get("DAY_NAME_LAST_SUNDAY");
            }
        } else {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return translator.get("DAY_NAME_MONDAY");
                case Calendar.TUESDAY:
                    return translator.get("DAY_NAME_TUESDAY");
                case Calendar.WEDNESDAY:
                    return translator.get("DAY_NAME_WEDNESDAY");
                case Calendar.THURSDAY:
                    return translator.get("DAY_NAME_THURSDAY");
                case Calendar.FRIDAY:
                    return translator.get("DAY_NAME_FRIDAY");
                case Calendar.SATURDAY:
                    return translator.get("DAY_NAME_SATURDAY");
                case Calendar.SUNDAY:
                    return translator.get("DAY_NAME_SUNDAY");
            }
        }

        // Not reached for valid calendar values; serves as a fallback.
        return "";
    }

    /**
     * Get the name of the month from millis timestamp.
     *
     * @param broadcastStart Milliseconds representing a broadcast start datetime.
     * @return The name of the month. (e.g. July).
     */
    private static String getMonthNameLocalized(long broadcastStart, Translator translator) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(broadcastStart);
        // Calendar.MONTH is zero-based, so 0 is January and 11 is December.
        switch (calendar.get(Calendar.MONTH)) {
            case 0:
                return translator.get("MONTH_NAME_JANUARY");
            case 1:
                return translator.get("MONTH_NAME_FEBRUARY");
            case 2:
                return translator.get("MONTH_NAME_MARCH");
            case 3:
                return translator.get("MONTH_NAME_APRIL");
            case 4:
                return translator.get("MONTH_NAME_MAY");
            case 5:
                return translator.get("MONTH_NAME_JUNE");
            case 6:
                return translator.get("MONTH_NAME_JULY");
            case 7:
                return translator.get("MONTH_NAME_AUGUST");
            case 8:
                return translator.get("MONTH_NAME_SEPTEMBER");
            case 9:
                return translator.get("MONTH_NAME_OCTOBER");
            case 10:
                return translator.get("MONTH_NAME_NOVEMBER");
            case 11:
                return translator.get("MONTH_NAME_DECEMBER");
        }
        // Not reached for valid calendar values; serves as a fallback.
        return "";
    }

    /**
     * Return a string representing a duration value.
     *
     * @param duration The duration of the broadcast in ms
     * @return An elapsed time representation.
     */
    public static String getDuration(long duration, Translator translator) {
        // The duration is split into whole hours and leftover minutes; seconds are dropped. For
        // example 5,400,000 ms gives 1 hour and 30 minutes.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        int mins = (int) TimeUnit.MILLISECONDS.toMinutes(duration);

        String minutes = "";
        if (mins != 0) {
            final String suffix = translator.get("SCREEN_DETAIL_TIME_MINUTES") ;
            // Minutes are padded to two digits, e.g. 5 becomes "05".
            if (mins < 10) {
                minutes += "0";
            }
            minutes += mins + suffix;
        }

        String hourPrefix = "";
        if (hours > 0) {
            hourPrefix += hours + translator.get("SCREEN_DETAIL_TIME_HOURS") + " ";
        }

        // Both parts are empty for durations under one minute, so the result is an empty string.
        // With no minutes the hour part keeps its trailing space.
        return hourPrefix + minutes;
    }

}
