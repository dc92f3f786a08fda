package tv.caldelio.threeready.api.config.model.local;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * EPG timing values, all in milliseconds except the row tolerance and the prime time strings.
 */
public interface EpgSettings extends Parcelable, Component {

    /**
     * Timeout in milliseconds of how long the playing program marker should be updated.
     * @return Marker update interval in milliseconds.
     */
    long getNowLineUpdateInterval();

    /**
     * Past visibility in milliseconds of the EPG.
     *
     * @return Past visibility in milliseconds.
     */
    long getPastVisibility();

    /**
     * Future visibility in milliseconds of the EPG.
     *
     * @return Future visibility in milliseconds.
     */
    long getFutureVisibility();

    /**
     * Tolerance value for EPG grid to make sure the focused item stays in the visible limits when scrolling in the
     * grid view. This value represents the number of invisible rows to load below and above the focused row
     * (where possible).
     * <p/>
     * E.g. for a value of 1 it would try to prepare 3 rows (first_visible - 1, first_visible, last_visible + 1)
     * while value to scroll will be decided based on the first_visible/second_visible or last_visible/second_last_visible rows.
     *
     * @return The tolerance of non-visible rows to prepare for scroll up/down.
     */
    int getGridVisibleItemTolerance();

    /**
     * The starting time the prime time profiling should be active from.
     *
     * @return The prime time start time.
     */
    String getPrimeTime();

    /**
     * The time zone that should be used when checking prime time.
     *
     * @return The prime time zone.
     */
    String getPrimeTimeZone();
}
