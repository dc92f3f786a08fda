/*
 * Static helpers built on java.util.Calendar in the default time zone. They snap a time to local
 * midnight, step to the next midnight, join the date of one time with the time of day of another,
 * format a time as text, and compute a prime-time instant from the EpgSettings component. Each
 * call creates its own Calendar, so the helpers keep no state between calls.
 */
package tv.caldelio.threeready.ui.epg.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.EpgSettings;

/**
 * Calendar-day arithmetic of the guide. Days are local days (default time zone), so a day can be
 * 23 or 25 hours long around daylight-saving changes.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * @return Local midnight at the start of the day of the given time.
     */
    public static long getStartOfDayTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @return Local midnight at the start of the day after the given time.
     */
    public static long getStartOfNextDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDayTime(time));
        // Adding a calendar day rather than 24 hours keeps the result on midnight across
        // daylight-saving changes; Calendar rolls over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * @return The last millisecond of the day of the given time (one before the next midnight).
     */
    public static long getEndOfDayTime(long time) {
        return getStartOfNextDay(time) - 1;
    }

    /**
     * @return Today's prime time, or 0 when no prime time is configured.
     */
    public static long getPrimeTime() {
        return getDatesPrimeTime(System.currentTimeMillis());
    }

    /**
     * The prime time ("HH:mm" in the configured prime time zone) on the local day of the given
     * time, or 0 when no valid prime time is configured.
     */
    public static long getDatesPrimeTime(long time) {
        EpgSettings epgSettings = Components.get(EpgSettings.class);
        String primeTime = epgSettings.getPrimeTime();
        if (TextUtils.isEmpty(primeTime)) {
            return 0;
        }

        // "20:15" gives hour 20 and minute 15, and "20" alone gives 20:00; any parts after the
        // second are ignored.
        String[] parts = primeTime.trim().split(":");
        int hour;
        int minute;
        try {
            hour = Integer.parseInt(parts[0].trim());
            minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);

        String zone = epgSettings.getPrimeTimeZone();
        // TimeZone.getTimeZone returns GMT for an id it does not know.
        Calendar prime = Calendar.getInstance(TextUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
        prime.clear();
        // The date is read in the default zone, while hour and minute are placed in the prime
        // zone. clear() zeroes the milliseconds, so the result falls exactly on the minute.
        // Calendar is lenient by default, so an hour of 25 rolls into the next day.
        prime.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        return prime.getTimeInMillis();
    }

    /**
     * @return The date of dateSource combined with the time of day of timeSource.
     */
    public static long mergeDates(long dateSource, long timeSource) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeSource);

        Calendar merged = Calendar.getInstance();
        merged.setTimeInMillis(dateSource);
        // Fields are copied in the default zone, so the result carries the same wall-clock time as
        // timeSource.
        merged.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        merged.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        merged.set(Calendar.SECOND, time.get(Calendar.SECOND));
        merged.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
        return merged.getTimeInMillis();
    }

    /**
     * @return The given time as local "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long time) {
        // A new SimpleDateFormat is created on each call; that class keeps mutable state, so one
        // instance is not shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
