/*
 * Names the kinds of action a menu item can carry and parcels each as its constant name, which
 * createFromParcel resolves again through byName.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum MenuItemActionType implements Parcelable {

    LANGUAGE,
    ABOUT,
    LOGOUT,
    CUSTOM;

    /**
     * Matches ignoring case, so "logout" gives LOGOUT; any other string, or null, gives null.
     */
    public static MenuItemActionType byName(String name) {
        for (MenuItemActionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    // Region parcelable implementation

    public static final Creator<MenuItemActionType> CREATOR = new Creator<MenuItemActionType>() {
        @Override
        public MenuItemActionType createFromParcel(Parcel in) {
            return MenuItemActionType.byName(in.readString());
        }

        @Override
        public MenuItemActionType[] newArray(int size) {
            return new MenuItemActionType[size];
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
