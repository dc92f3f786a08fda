/*
 * Carries the time format string from the "time_format" JSON key and passes it between Android
 * components as a Parcelable. The only constructor takes a Parcel, so an instance comes either
 * from Gson or from CREATOR.
 */
package tv.caldelio.threeready.data.elisa.config.model.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.generic.contract.LocaleSettings;

public class LocaleSettingsElisa implements LocaleSettings {

    @SerializedName("time_format")
    private String timeFormat;

    @Override
    public String getTimeFormat() {
        return timeFormat;
    }

    /**
     * Reads back the single string that writeToParcel wrote. The string may be null if the JSON
     * had no time_format key, and the parcel round trip keeps that null.
     */
    protected LocaleSettingsElisa(Parcel in) {
        timeFormat = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timeFormat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocaleSettingsElisa> CREATOR = new Parcelable.Creator<LocaleSettingsElisa>() {
        @Override
        public LocaleSettingsElisa createFromParcel(Parcel in) {
            return new LocaleSettingsElisa(in);
        }

        @Override
        public LocaleSettingsElisa[] newArray(int size) {
            return new LocaleSettingsElisa[size];
        }
    };
}
