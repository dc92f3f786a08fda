/*
 * Names the kinds of content a module presents and parcels each as its constant name;
 * createFromParcel looks the read string up again with byName.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleDataType implements Parcelable {
    TvChannel,
    TvNowNext,
    Mixed,
    Editorial,
    Guide,
    RecordingQuota,
    Rounded,
    Portrait,
    Single,
    MultipleAssets,
    SubscriptionPackage;

    // Region Parcelable implementation

    public static ModuleDataType byName(String name) {
        // Compares names ignoring case, so "tvnownext" gives TvNowNext and "editorial" gives
        // Editorial; an unknown string or null gives null.
        for (ModuleDataType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static final Creator<ModuleDataType> CREATOR = new Creator<ModuleDataType>() {
        @Override
        public ModuleDataType createFromParcel(Parcel in) {
            return ModuleDataType.byName(in.readString());
        }

        @Override
        public ModuleDataType[] newArray(int size) {
            return new ModuleDataType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name());
    }

    // endregion
}
