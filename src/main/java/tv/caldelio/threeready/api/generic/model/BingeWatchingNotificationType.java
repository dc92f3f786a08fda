package tv.caldelio.threeready.api.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enum representing types of binge watching notification which can be set by user or set by default by backend
 */

public enum BingeWatchingNotificationType implements Parcelable {

    DEFAULT,
    DISABLED,
    PRESENCE;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by constant name, not ordinal, so reordering the constants does not change what
        // a parcel reads back.
        dest.writeString(name());
    }

    public static final Creator<BingeWatchingNotificationType> CREATOR = new Creator<BingeWatchingNotificationType>() {
        @Override
        public BingeWatchingNotificationType createFromParcel(Parcel in) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // constant, so renaming a constant breaks parcels written earlier.
            return BingeWatchingNotificationType.valueOf(in.readString());
        }

        @Override
        public BingeWatchingNotificationType[] newArray(int size) {
            return new BingeWatchingNotificationType[size];
        }
    };
}
