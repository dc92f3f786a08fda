/*
 * Holds EPG display settings that Gson fills from JSON through the serialized names, and passes
 * them between Android components as a Parcelable. Every getter returns the parsed value as is,
 * except the now-line update interval, which falls back to 20 seconds when it is unset. The parcel
 * constructor and writeToParcel must keep the same field order, because a Parcel is read back
 * strictly in the order it was written.
 */
package tv.caldelio.threeready.data.elisa.config.model.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.config.model.local.EpgSettings;

public class EpgSettingsElisa implements EpgSettings {

    @SerializedName("prime_time")
    private String primeTime;
    @SerializedName("past_visibility")
    private long pastVisibility;
    @SerializedName("future_visibility")
    private long futureVisibility;
    @SerializedName("now_line_update_interval")
    private long nowLineUpdateInterval;
    @SerializedName("grid_visible_item_tolerance")
    private int gridVisibleItemTolerance;
    @SerializedName("prime_time_dst")
    private String primeTimeZone;

    @Override
    public String getPrimeTime() {
        return primeTime;
    }

    @Override
    public long getPastVisibility() {
        return pastVisibility;
    }

    @Override
    public long getFutureVisibility() {
        return futureVisibility;
    }

    @Override
    public long getNowLineUpdateInterval() {
        // Zero, which is also what the field holds when the JSON has no such key, is replaced by
        // 20000 ms and stored back. Later calls and any later writeToParcel then carry the default
        // rather than 0.
        if (nowLineUpdateInterval == 0) {
            nowLineUpdateInterval = TimeUnit.SECONDS.toMillis(20);
        }
        return nowLineUpdateInterval;
    }

    @Override
    public int getGridVisibleItemTolerance() {
        return gridVisibleItemTolerance;
    }

    @Override
    public String getPrimeTimeZone() {
        return primeTimeZone;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift every later value, and the two strings could be swapped without any error.
     */
    protected EpgSettingsElisa(Parcel in) {
        primeTime = in.readString();
        pastVisibility = in.readLong();
        futureVisibility = in.readLong();
        nowLineUpdateInterval = in.readLong();
        gridVisibleItemTolerance = in.readInt();
        primeTimeZone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primeTime);
        dest.writeLong(pastVisibility);
        dest.writeLong(futureVisibility);
        dest.writeLong(nowLineUpdateInterval);
        dest.writeInt(gridVisibleItemTolerance);
        dest.writeString(primeTimeZone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<EpgSettingsElisa> CREATOR = new Parcelable.Creator<EpgSettingsElisa>() {
        @Override
        public EpgSettingsElisa createFromParcel(Parcel in) {
            return new EpgSettingsElisa(in);
        }

        @Override
        public EpgSettingsElisa[] newArray(int size) {
            return new EpgSettingsElisa[size];
        }
    };
}
