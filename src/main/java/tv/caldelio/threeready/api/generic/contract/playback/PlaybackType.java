/*
 * Playback types as a parcelable enum, written to a Parcel and read back by constant name.
 */
package tv.caldelio.threeready.api.generic.contract.playback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Possible playback types.
 *
 */
public enum PlaybackType implements Parcelable {
    LiveTv,
    LivePpv,
    LocalTimeShift,
    Recording,
    ReplayTv,
    ReplayTimeShift,
    VodTrailer,
    VodFeature,
    Cast;

    public static final Creator<PlaybackType> CREATOR = new Creator<PlaybackType>() {
        @Override
        public PlaybackType createFromParcel(Parcel in) {
            String name = in.readString();
            // A null string gives null; any other name that is not a constant makes valueOf throw
            // IllegalArgumentException.
            return name != null ? PlaybackType.valueOf(name) : null;
        }

        @Override
        public PlaybackType[] newArray(int size) {
            return new PlaybackType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // createFromParcel resolves this name with valueOf, so renaming a constant stops
        // previously written names from resolving.
        parcel.writeString(name());
    }
}
