/*
 * Holds the backend API settings that Gson fills from the JSON keys named in the SerializedName
 * annotations, and exposes them through the ApiConfig getters. Most getters return the parsed
 * field unchanged, while getTimeBomb scales its value by 1000 on the way out. The object can also
 * travel as an Android Parcel. writeToParcel and the Parcel constructor must write and read the
 * same fields in the same order, and CREATOR connects that constructor to the Parcelable
 * machinery.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.TimeInterval;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;

/**
 * Server config for the backend apis.
 */
public class ApiConfigElisa implements ApiConfig {

    @SerializedName("page_size")
    private int defaultPageSize;

    @SerializedName("activate_hidden_features")
    private boolean activateHiddenFeatures;

    @SerializedName("config_id")
    private String configId;

    /**
     * Declared as the concrete RoutesElisa so it can be written and read as a Parcelable, although
     * getRoutes hands it out as the Routes interface.
     */
    @SerializedName("routes")
    private RoutesElisa routes;

    @SerializedName("timeout_limit")
    private long timeoutLimit;

    @SerializedName("update_interval")
    private long configUpdateInterval;

    @SerializedName("ui_update_interval")
    private long uiUpdateInterval;

    @SerializedName("timebomb")
    private long timeBomb;

    @SerializedName("maintenance_mode")
    private TimeIntervalSecondsElisa maintenance;

    @SerializedName("backend_error_update_interval")
    private long backendErrorUpdateInterval;

    @Override
    public int getDefaultModulePageSize() {
        return defaultPageSize;
    }

    @Override
    public boolean shouldActivateHiddenFeatures() {
        return activateHiddenFeatures;
    }

    @Override
    public String getConfigId() {
        return configId;
    }

    @Override
    public Routes getRoutes() {
        return routes;
    }

    @Override
    public long getTimeoutLimit() {
        return timeoutLimit;
    }

    @Override
    public long getConfigUpdateInterval() {
        return configUpdateInterval;
    }

    @Override
    public long getUIUpdateInterval() {
        return uiUpdateInterval;
    }

    /**
     * Only the getter scales the value and the field keeps what was parsed, so 90 in the JSON is
     * returned as 90000. The parcel round trip writes the unscaled 90, so the result stays the
     * same after restoring.
     */
    @Override
    public long getTimeBomb() {
        return timeBomb * 1000;
    }

    @Override
    public TimeInterval getMaintenance() {
        return maintenance;
    }

    @Override
    public long getBackendErrorUpdateInterval() {
        return backendErrorUpdateInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes timeoutLimit before routes, which differs from the field order. The Parcel
     * constructor reads in exactly this sequence, so any added or moved field must change both
     * methods together, or every later value is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.defaultPageSize);
        dest.writeByte(CloneUtils.booleanToByte(this.activateHiddenFeatures));
        dest.writeString(this.configId);
        dest.writeLong(this.timeoutLimit);
        dest.writeParcelable(this.routes, flags);
        dest.writeLong(this.configUpdateInterval);
        dest.writeLong(this.uiUpdateInterval);
        dest.writeLong(this.timeBomb);
        dest.writeParcelable(this.maintenance, flags);
        dest.writeLong(this.backendErrorUpdateInterval);
    }

    protected ApiConfigElisa(Parcel in) {
        this.defaultPageSize = in.readInt();
        // The hidden-features flag travels as a single byte, converted by CloneUtils in both
        // directions.
        this.activateHiddenFeatures = CloneUtils.byteToBoolean(in.readByte());
        this.configId = in.readString();
        this.timeoutLimit = in.readLong();
        this.routes = in.readParcelable(RoutesElisa.class.getClassLoader());
        this.configUpdateInterval = in.readLong();
        this.uiUpdateInterval = in.readLong();
        this.timeBomb = in.readLong();
        this.maintenance = in.readParcelable(TimeIntervalSecondsElisa.class.getClassLoader());
        this.backendErrorUpdateInterval = in.readLong();
    }

    public static final Parcelable.Creator<ApiConfigElisa> CREATOR = new Parcelable.Creator<ApiConfigElisa>() {
        @Override
        public ApiConfigElisa createFromParcel(Parcel source) {
            return new ApiConfigElisa(source);
        }

        @Override
        public ApiConfigElisa[] newArray(int size) {
            return new ApiConfigElisa[size];
        }
    };
}
