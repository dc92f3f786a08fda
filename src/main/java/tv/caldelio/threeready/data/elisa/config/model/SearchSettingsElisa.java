/*
 * Search settings that Gson reads from the JSON keys "key_threshold" and "trigger_timeout" and
 * returns through SearchSettings. Parceling writes the int and then the long, and the Parcel
 * constructor reads them back in that order.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.local.SearchSettings;

/**
 * Search config for Elisa.
 */

public class SearchSettingsElisa implements SearchSettings, Parcelable {
    /**
     * A missing key leaves zero here, and the same holds for triggerTimeout.
     */
    @SerializedName("key_threshold")
    private int keyThreshold;

    @SerializedName("trigger_timeout")
    private long triggerTimeout;

    @Override
    public int getKeyThreshold() {
        return keyThreshold;
    }

    @Override
    public long getTriggerTimeout() {
        return triggerTimeout;
    }

    /**
     * The int must be read before the long to mirror writeToParcel; swapping them would misread
     * both values.
     */
    protected SearchSettingsElisa(Parcel in) {
        keyThreshold = in.readInt();
        triggerTimeout = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyThreshold);
        dest.writeLong(triggerTimeout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchSettingsElisa> CREATOR = new Creator<SearchSettingsElisa>() {
        @Override
        public SearchSettingsElisa createFromParcel(Parcel in) {
            return new SearchSettingsElisa(in);
        }

        @Override
        public SearchSettingsElisa[] newArray(int size) {
            return new SearchSettingsElisa[size];
        }
    };
}
