/*
 * Names the built-in actions a settings menu item can trigger and parcels each as its constant
 * name. createFromParcel reads that string back through byName, so the parcel holds no ordinal and
 * reordering the constants does not change what is read.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum MenuItemInternalActionType implements Parcelable {
    PIN,
    RECORDINGS,
    AUTOPLAY,
    MANAGE_DEVICES,
    MANAGE_STREAMS,
    ACCOUNT_INFO;

    /**
     * Case-insensitive: "manage_devices" gives MANAGE_DEVICES, and an unknown string or null gives
     * null.
     */
    public static MenuItemInternalActionType byName(String name) {
        for (MenuItemInternalActionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    // Region parcelable implementation

    public static final Creator<MenuItemInternalActionType> CREATOR = new Creator<MenuItemInternalActionType>() {
        @Override
        public MenuItemInternalActionType createFromParcel(Parcel in) {
            return MenuItemInternalActionType.byName(in.readString());
        }

        @Override
        public MenuItemInternalActionType[] newArray(int size) {
            return new MenuItemInternalActionType[size];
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
