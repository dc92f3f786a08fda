/*
 * A start and end pair that Gson reads from the "start" and "end" keys. The getters return the
 * stored values unchanged, and parceling writes start and then end.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.TimeInterval;

public class TimeIntervalElisa implements TimeInterval, Parcelable {

    /**
     * Both fields are protected so a subclass can rescale them in its getters while sharing the
     * same storage and parcel layout.
     */
    @SerializedName("start")
    protected long start;

    @SerializedName("end")
    protected long end;

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    /**
     * Reads follow the write order in writeToParcel, start first and then end.
     */
    protected TimeIntervalElisa(Parcel in) {
        start = in.readLong();
        end = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeIntervalElisa> CREATOR = new Creator<TimeIntervalElisa>() {
        @Override
        public TimeIntervalElisa createFromParcel(Parcel in) {
            return new TimeIntervalElisa(in);
        }

        @Override
        public TimeIntervalElisa[] newArray(int size) {
            return new TimeIntervalElisa[size];
        }
    };

}
