/*
 * Names what selecting a module item does, such as opening a page, sub-page, category, collection
 * or external intent. Each is parcelled as its constant name, which createFromParcel resolves with
 * byName.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleItemActionType implements Parcelable {

    PAGE,
    MODULE,
    APPLICATION,
    DEEP_LINK,
    INTENT,
    CATEGORY,
    COLLECTION,
    MENU_TAB,
    VIEW_ALL,
    VIEW_ALL_LINK,
    SUBPAGE;

    // Region Parcelable implementation

    public static ModuleItemActionType byName(String name) {
        // Ignores case, so "view_all_link" gives VIEW_ALL_LINK and not VIEW_ALL; an unknown string
        // or null gives null.
        for (ModuleItemActionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static final Creator<ModuleItemActionType> CREATOR = new Creator<ModuleItemActionType>() {
        @Override
        public ModuleItemActionType createFromParcel(Parcel in) {
            return ModuleItemActionType.byName(in.readString());
        }

        @Override
        public ModuleItemActionType[] newArray(int size) {
            return new ModuleItemActionType[size];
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
