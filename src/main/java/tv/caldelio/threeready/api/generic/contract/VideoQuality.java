/*
 * Video quality levels, each with a display label, made parcelable by writing and reading the
 * constant name.
 */
package tv.caldelio.threeready.api.generic.contract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enumeration representing the different video specification.
 *
 */
public enum VideoQuality implements Parcelable {

    SD("SD"),
    HD("HD"),
    UHD_4K("UHD 4K"),
    UHD_8K("UHD 8K"),
    UNDEFINED("UNDEFINED");

    private String mQuality;

    VideoQuality(String value) {
        mQuality = value;
    }

    @Override
    public String toString() {
        // Returns the display label rather than the constant name, e.g. "UHD 4K" for UHD_4K.
        return mQuality;
    }

    /**
     * Matches the constant name ignoring case, not the label: "uhd_4k" gives UHD_4K, while "UHD
     * 4K" matches nothing.
     */
    public static VideoQuality byName(String qualityName) {
        for (VideoQuality videoQuality : VideoQuality.values()) {
            if (videoQuality.name().equalsIgnoreCase(qualityName)) {
                return videoQuality;
            }
        }

        // Also reached for a null name, since equalsIgnoreCase returns false for null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes name(), not the label, because CREATOR reads it back through byName, which only
        // matches names.
        parcel.writeString(name());
    }

    public static final Creator<VideoQuality> CREATOR = new Creator<VideoQuality>() {
        public VideoQuality createFromParcel(Parcel source) {
            return VideoQuality.byName(source.readString());
        }
        public VideoQuality[] newArray(int size) {
            return new VideoQuality[size];
        }
    };
}
