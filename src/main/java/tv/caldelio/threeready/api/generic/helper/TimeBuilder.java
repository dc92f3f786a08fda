package tv.caldelio.threeready.api.generic.helper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to manipulate the full time structure.
 */
public class TimeBuilder {

    /**
     * All setters change this single calendar in place and return this, so calls can be chained on
     * one instance.
     */
    private final Calendar calendar;

    /**
     * @param timeZone The time zone of the full time.
     */
    TimeBuilder(TimeZone timeZone) {
        // Package-private; instances come from TimeUtils.builder().
        calendar = Calendar.getInstance(timeZone);
    }

    /**
     * Get the active full time in milliseconds from epoch.
     *
     * @return Full time in milliseconds
     */
    public long get() {
        return calendar.getTimeInMillis();
    }

    /**
     * Set the time structure to the given milliseconds.
     *
     * @param millis Time in millis
     * @return Same time builder reference
     */
    public TimeBuilder set(long millis) {
        calendar.setTimeInMillis(millis);
        return this;
    }

    /**
     * Set a specific time unit of the time structure.
     *
     * @param unit  Time unit to set.
     * @param value Value of the unit.
     * @return Same time builder reference
     */
    public TimeBuilder set(TimeUnit unit, int value) {
        switch (unit) {
            case DAYS:
                // Calendar.DATE is the day of the month, not a day count.
                calendar.set(Calendar.DATE, value);
                break;

            case HOURS:
                calendar.set(Calendar.HOUR_OF_DAY, value);
                break;

            case MINUTES:
                calendar.set(Calendar.MINUTE, value);
                break;

            case SECONDS:
                calendar.set(Calendar.SECOND, value);
                break;

            case MILLISECONDS:
                calendar.set(Calendar.MILLISECOND, value);
                break;

            // Units below a millisecond cannot be stored in a Calendar and are ignored without
            // error.
            case NANOSECONDS:
            case MICROSECONDS:
                break;

            default:
                throw new IllegalArgumentException("unit: " + unit.name());
        }

        return this;
    }

    /**
     * Set a specific field of the time structure.
     *
     * @param field Calendar time field to set.
     * @param value Value of the field.
     * @return Same time builder reference
     * @see Calendar#set(int, int)
     */
    public TimeBuilder set(int field, int value) {
        calendar.set(field, value);
        return this;
    }

    /**
     * Add a specific amount to a given time unit.
     *
     * @param unit   Time unit to be manipulated.
     * @param amount The value which should be added to the current time.
     * @return Same time builder reference
     */
    public TimeBuilder add(TimeUnit unit, int amount) {
        switch (unit) {
            case DAYS:
                // Calendar.add carries into the larger fields, e.g. adding 90 minutes to 23:00
                // gives 00:30 of the next day.
                calendar.add(Calendar.DATE, amount);
                break;

            case HOURS:
                calendar.add(Calendar.HOUR_OF_DAY, amount);
                break;

            case MINUTES:
                calendar.add(Calendar.MINUTE, amount);
                break;

            case SECONDS:
                calendar.add(Calendar.SECOND, amount);
                break;

            case MILLISECONDS:
                calendar.add(Calendar.MILLISECOND, amount);
                break;

            case NANOSECONDS:
            case MICROSECONDS:
                break;

            default:
                throw new IllegalArgumentException("unit: " + unit.name());
        }

        return this;
    }

    /**
     * Reset the time structure to the given time unit.
     * Setting all the lower time unit to the minimal value.
     *
     * @param unit The time unit which it needs to be reset
     * @return Same time builder reference
     */
    public TimeBuilder floor(TimeUnit unit) {
        switch (unit) {
            // The cases fall through on purpose: flooring to DAYS also clears minutes, seconds and
            // milliseconds, and each lower unit clears only the fields below it.
            case DAYS:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            case HOURS:
                calendar.set(Calendar.MINUTE, 0);
            case MINUTES:
                calendar.set(Calendar.SECOND, 0);
            case SECONDS:
                calendar.set(Calendar.MILLISECOND, 0);
                break;

            // MILLISECONDS is already the finest field, so nothing is cleared.
            case MILLISECONDS:
            case NANOSECONDS:
            case MICROSECONDS:
                break;

            default:
                throw new IllegalArgumentException("unit: " + unit.name());
        }
        return this;
    }

    /**
     * Get the full time in human-readable.
     *
     * @return Short date and time in sec.msec
     */
    @Override
    public String toString() {
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added for display.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int milisecond = calendar.get(Calendar.MILLISECOND);

        return String.format(
                Locale.ROOT,
                "%04d.%02d.%02d-%02d:%02d:%02d.%03d",
                year, month, day, hour, minute, second, milisecond
        );
    }
}
