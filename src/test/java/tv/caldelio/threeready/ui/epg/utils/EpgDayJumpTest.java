package tv.caldelio.threeready.ui.epg.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.EpgSettings;

/**
 * The guide shows one local calendar day and moves by whole days: the previous-day jump aims at
 * the last millisecond of the day before (which EPGView.jumpToDay takes as "end of day"), the day
 * selector keeps the time of day shown, and the prime-time jump goes to the configured prime time
 * (in its own zone) on the day shown. On the day clocks go forward the day is 23 hours long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgDayJumpTest {

    private final TimeZone originalZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(originalZone);
    }

    @Test
    public void dayJumpsUseWholeLocalDaysAcrossDaylightSaving() {
        // Local zone one hour behind the prime time zone; both go to summer time on 29 March.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
        Components.registerInstance(new PrimeTimeSettings("20:00", "Europe/Helsinki"));

        long shown = local(2026, Calendar.MARCH, 29, 14, 0);
        long start = DateUtils.getStartOfDayTime(shown);
        long next = DateUtils.getStartOfNextDay(shown);

        assertEquals(local(2026, Calendar.MARCH, 29, 0, 0), start);
        assertEquals(local(2026, Calendar.MARCH, 30, 0, 0), next);
        assertEquals(TimeUnit.HOURS.toMillis(23), next - start);

        long previousDayTarget = start - 1;
        assertEquals(previousDayTarget, DateUtils.getEndOfDayTime(previousDayTarget));
        assertEquals(local(2026, Calendar.MARCH, 28, 0, 0), DateUtils.getStartOfDayTime(previousDayTarget));

        assertEquals(local(2026, Calendar.MARCH, 30, 14, 0), DateUtils.mergeDates(next, shown));

        // 20:00 in Helsinki is 19:00 local.
        assertEquals(local(2026, Calendar.MARCH, 29, 19, 0), DateUtils.getDatesPrimeTime(shown));
    }

    private static long local(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    /** Configured EPG settings as the config delivers them; only the prime time is read here. */
    private static class PrimeTimeSettings implements EpgSettings {
        private final String primeTime;
        private final String primeTimeZone;

        PrimeTimeSettings(String primeTime, String primeTimeZone) {
            this.primeTime = primeTime;
            this.primeTimeZone = primeTimeZone;
        }

        @Override public long getNowLineUpdateInterval() { return 60000; }
        @Override public long getPastVisibility() { return TimeUnit.DAYS.toMillis(7); }
        @Override public long getFutureVisibility() { return TimeUnit.DAYS.toMillis(7); }
        @Override public int getGridVisibleItemTolerance() { return 2; }
        @Override public String getPrimeTime() { return primeTime; }
        @Override public String getPrimeTimeZone() { return primeTimeZone; }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }
}
