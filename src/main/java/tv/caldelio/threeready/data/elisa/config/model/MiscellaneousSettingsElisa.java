package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings;

/**
 * Holder for miscellaneous configurations.
 *
 */
public class MiscellaneousSettingsElisa implements MiscellaneousSettings {

    public static final Parcelable.Creator<MiscellaneousSettingsElisa> CREATOR = new Parcelable.Creator<MiscellaneousSettingsElisa>() {
        @Override
        public MiscellaneousSettingsElisa createFromParcel(Parcel in) {
            return new MiscellaneousSettingsElisa(in);
        }

        @Override
        public MiscellaneousSettingsElisa[] newArray(int size) {
            return new MiscellaneousSettingsElisa[size];
        }
    };

    /**
     * Values come from these JSON keys. A missing number stays 0 and a missing link or code stays
     * null.
     */
    @SerializedName("max_items_collection")
    private int collectionMaxItems;

    @SerializedName("gallery_auto_scroll")
    private long galleryAutoScrollInterval;

    @SerializedName("detail_page_small_image_threshold")
    private int detailPageSmallImageThreshold;

    @SerializedName("sign_up_link")
    private String signUpLink;

    @SerializedName("internet_connectivity_ping_interval")
    private long pingIntervalWhenHasInternet;

    @SerializedName("no_internet_connectivity_ping_interval")
    private long pingIntervalWhenNoInternet;

    /**
     * The field is filled from the youbora_account_code key and returned by getNpawAccountCode.
     */
    @SerializedName("youbora_account_code")
    private String npawAccountCode;

    /**
     * @return The max number of items to display in a collection.
     */
    @Override
    public int getCollectionMaxItems() {
        return collectionMaxItems;
    }

    /**
     * @return Automatic scrolling interval for the gallery.
     */
    @Override
    public long getGalleryAutoScrollInterval() {
        return galleryAutoScrollInterval;
    }

    /**
     * @return The threshold for the small image layout in the details page.
     */
    @Override
    public int getDetailPageSmallImageThreshold() {
        return detailPageSmallImageThreshold;
    }

    /**
     * @return The url of the sign up page.
     */
    @Override
    public String getSignUpLink() {
        return signUpLink;
    }

    /**
     * @return The interval to use when checking the connection while having internet access.
     */
    @Override
    public long getPingIntervalWhenHasInternet() {
        return pingIntervalWhenHasInternet;
    }

    /**
     * @return The interval to use when checking the connection while having no internet access.
     */
    @Override
    public long getPingIntervalWhenNoInternet() {
        return pingIntervalWhenNoInternet;
    }

    /**
     * @return The account code used to register into Youbora collector.
     */
    @Override
    public String getNpawAccountCode() {
        return npawAccountCode;
    }

    /**
     * Ints, longs and strings are interleaved here. Each read must match both the position and the
     * type of the corresponding write, or the rest of the parcel is misread.
     */
    protected MiscellaneousSettingsElisa(Parcel in) {
        collectionMaxItems = in.readInt();
        galleryAutoScrollInterval = in.readLong();
        detailPageSmallImageThreshold = in.readInt();
        signUpLink = in.readString();
        pingIntervalWhenHasInternet = in.readLong();
        pingIntervalWhenNoInternet = in.readLong();
        npawAccountCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the write order the Parcel constructor depends on; keep the two methods in step.
        dest.writeInt(collectionMaxItems);
        dest.writeLong(galleryAutoScrollInterval);
        dest.writeInt(detailPageSmallImageThreshold);
        dest.writeString(signUpLink);
        dest.writeLong(pingIntervalWhenHasInternet);
        dest.writeLong(pingIntervalWhenNoInternet);
        dest.writeString(npawAccountCode);
    }
}
