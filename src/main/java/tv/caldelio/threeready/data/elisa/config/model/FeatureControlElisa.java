package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;

/**
 * Feature flags of the application.
 */
public class FeatureControlElisa implements FeatureControl {
    /**
     * Android uses this Creator to rebuild instances from a Parcel. Both methods delegate to the
     * Parcel constructor or a plain array.
     */
    public static final Parcelable.Creator<FeatureControlElisa> CREATOR = new Parcelable.Creator<FeatureControlElisa>() {
        @Override
        public FeatureControlElisa createFromParcel(Parcel in) {
            return new FeatureControlElisa(in);
        }

        @Override
        public FeatureControlElisa[] newArray(int size) {
            return new FeatureControlElisa[size];
        }
    };

    /**
     * Each flag is filled from its JSON key. A missing key leaves the field false, so that feature
     * reads as disabled.
     */
    @SerializedName("search")
    private boolean search;

    @SerializedName("pvr")
    private boolean pvr;

    @SerializedName("npvr_upsell")
    private boolean npvrUpsell;

    @SerializedName("mini_epg")
    private boolean miniEpg;

    @SerializedName("timeshift")
    private boolean timeShift;

    @SerializedName("buy_tvod")
    private boolean buyTVod;

    @SerializedName("google_cast")
    private boolean googleCast;

    @SerializedName("self_service")
    private boolean selfService;

    /**
     * @return True if the device has search feature enabled.
     */
    @Override
    public boolean hasSearch() {
        return search;
    }

    /**
     * @return True if the device has PVR feature enabled.
     */
    @Override
    public boolean hasPvr() {
        return pvr;
    }

    /**
     * @return True if the device has Mini EPG feature enabled.
     */
    @Override
    public boolean hasMiniEpg() {
        return miniEpg;
    }

    /**
     * @return True if the device has TimeShift feature enabled.
     */
    @Override
    public boolean hasTimeShift() {
        return timeShift;
    }

    /**
     * @return True if the device has Buy Tvod feature enabled.
     */
    @Override
    public boolean hasBuyTVod() {
        return buyTVod;
    }

    /**
     * @return True if the device has nPVR upsell feature enabled.
     */
    @Override
    public boolean hasNpvrUpsell() {
        return npvrUpsell;
    }

    /**
     * @return True if the google cast is enabled for the device.
     */
    @Override
    public boolean hasGoogleCast() {
        return googleCast;
    }

    /**
     * @return True if the self service feature is enabled.
     */
    @Override
    public boolean hasSelfService() {
        return selfService;
    }

    /**
     * One byte is read per flag, in exactly the order writeToParcel writes them. Adding, removing
     * or reordering a flag must change both methods together, or every later flag is read from the
     * wrong byte.
     */
    protected FeatureControlElisa(Parcel in) {
        search = CloneUtils.byteToBoolean(in.readByte());
        pvr = CloneUtils.byteToBoolean(in.readByte());
        npvrUpsell = CloneUtils.byteToBoolean(in.readByte());
        miniEpg = CloneUtils.byteToBoolean(in.readByte());
        timeShift = CloneUtils.byteToBoolean(in.readByte());
        buyTVod = CloneUtils.byteToBoolean(in.readByte());
        googleCast = CloneUtils.byteToBoolean(in.readByte());
        selfService = CloneUtils.byteToBoolean(in.readByte());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as a single byte through CloneUtils so that the constructor can
        // turn it back with byteToBoolean. Keep this order identical to the constructor.
        dest.writeByte(CloneUtils.booleanToByte(search));
        dest.writeByte(CloneUtils.booleanToByte(pvr));
        dest.writeByte(CloneUtils.booleanToByte(npvrUpsell));
        dest.writeByte(CloneUtils.booleanToByte(miniEpg));
        dest.writeByte(CloneUtils.booleanToByte(timeShift));
        dest.writeByte(CloneUtils.booleanToByte(buyTVod));
        dest.writeByte(CloneUtils.booleanToByte(googleCast));
        dest.writeByte(CloneUtils.booleanToByte(selfService));
    }
}
