/*
 * Treats the stored start and end as seconds and returns them in milliseconds. For example, a
 * stored start of 90 gives 90000. Parceling keeps the raw seconds, so a rebuilt copy converts in
 * the same way and the values are not scaled twice.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;

/**
 * Defines a second based interval.
 */

public class TimeIntervalSecondsElisa extends TimeIntervalElisa {

    /**
     * The 1000L literal makes the product long arithmetic.
     */
    @Override
    public long getStart() {
        return start * 1000L;
    }

    @Override
    public long getEnd() {
        return end * 1000L;
    }

    protected TimeIntervalSecondsElisa(Parcel in) {
       super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * It needs its own CREATOR: the inherited one would rebuild a plain TimeIntervalElisa and lose
     * the seconds-to-milliseconds scaling.
     */
    public static final Creator<TimeIntervalSecondsElisa> CREATOR = new Creator<TimeIntervalSecondsElisa>() {
        @Override
        public TimeIntervalSecondsElisa createFromParcel(Parcel in) {
            return new TimeIntervalSecondsElisa(in);
        }

        @Override
        public TimeIntervalSecondsElisa[] newArray(int size) {
            return new TimeIntervalSecondsElisa[size];
        }
    };
}
