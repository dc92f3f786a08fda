/*
 * Describes when an item may be shown, using lists of day and language strings plus a time
 * interval, all read by Gson from the days, languages and time keys. The getters return the lists
 * and the interval object themselves, so callers share those same instances. Parcel support writes
 * the two lists and the interval, then rebuilds them in the same order.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.caldelio.threeready.api.config.model.ConditionalDisplay;
import tv.caldelio.threeready.api.config.model.TimeInterval;

/**
 * Pojo object for the display conditions (days, languages, time) defined in config api.
 */
public class ConditionalDisplayElisa implements ConditionalDisplay {

    @SerializedName(value = "days")
    private List<String> days;

    @SerializedName(value = "languages")
    private List<String> languages;

    @SerializedName(value = "time")
    private TimeIntervalElisa timeInterval;

    @Override
    public List<String> getDays() {
        return days;
    }

    @Override
    public List<String> getLanguages() {
        return languages;
    }

    @Override
    public TimeInterval getTime() {
        return timeInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element with its type, and readArrayList returns a new ArrayList
        // on reading. After a round trip, both lists are ArrayLists holding the same strings.
        dest.writeList(this.days);
        dest.writeList(this.languages);
        dest.writeParcelable(this.timeInterval, flags);
    }

    protected ConditionalDisplayElisa(Parcel in) {
        this.days = in.readArrayList(String.class.getClassLoader());
        this.languages = in.readArrayList(String.class.getClassLoader());
        this.timeInterval = in.readParcelable(TimeIntervalElisa.class.getClassLoader());
    }

    public static final Parcelable.Creator<ConditionalDisplayElisa> CREATOR = new Parcelable.Creator<ConditionalDisplayElisa>() {
        @Override
        public ConditionalDisplayElisa createFromParcel(Parcel source) {
            return new ConditionalDisplayElisa(source);
        }

        @Override
        public ConditionalDisplayElisa[] newArray(int size) {
            return new ConditionalDisplayElisa[size];
        }
    };
}
