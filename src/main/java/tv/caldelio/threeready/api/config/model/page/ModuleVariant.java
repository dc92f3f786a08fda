/*
 * Names the two module variants and parcels each as its constant name; createFromParcel reads it
 * back through byName.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleVariant implements Parcelable {
    A1,
    C1;

    /**
     * Case-insensitive: "a1" gives A1 and "c1" gives C1; any other string, or null, gives null.
     */
    public static ModuleVariant byName(String name) {
        for (ModuleVariant variant : values()) {
            if (variant.name().equalsIgnoreCase(name)) {
                return variant;
            }
        }
        return null;
    }

    // Region parcelable implementation

    public static final Creator<ModuleVariant> CREATOR = new Creator<ModuleVariant>() {
        @Override
        public ModuleVariant createFromParcel(Parcel in) {
            return ModuleVariant.byName(in.readString());
        }

        @Override
        public ModuleVariant[] newArray(int size) {
            return new ModuleVariant[size];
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
