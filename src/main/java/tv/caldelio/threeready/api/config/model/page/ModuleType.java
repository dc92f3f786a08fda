/*
 * Names the layouts a module can take and parcels each as its constant name, which
 * createFromParcel passes back through byName.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleType implements Parcelable {
    Stripe,
    Collection,
    Dynamic,
    Repeater,
    ProgressBar,
    Gallery;

    /**
     * Case-insensitive: "progressbar" gives ProgressBar, and unknown strings and null give null.
     */
    public static ModuleType byName(String name) {
        for (ModuleType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    // Region parcelable implementation

    public static final Creator<ModuleType> CREATOR = new Creator<ModuleType>() {
        @Override
        public ModuleType createFromParcel(Parcel in) {
            return ModuleType.byName(in.readString());
        }

        @Override
        public ModuleType[] newArray(int size) {
            return new ModuleType[size];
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
