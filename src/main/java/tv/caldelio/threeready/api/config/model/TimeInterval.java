package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

/**
 * Both bounds are epoch milliseconds. Nothing here enforces that start is before end.
 */
public interface TimeInterval extends Parcelable {
    /**
     * @return The start time if the interval as epoch time in milliseconds.
     */
    long getStart();

    /**
     * @return The end time if the interval as epoch time in milliseconds.
     */
    long getEnd();
}
