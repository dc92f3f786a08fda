/*
 * Distinguishes dynamic from static pages and parcels each as its constant name, which is read
 * back through byName.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum PageType implements Parcelable {
    Dynamic,
    Static;

    /**
     * Case-insensitive: "static" gives Static; any other unmatched string, or null, gives null.
     */
    public static PageType byName(String name) {
        for (PageType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    // Region parcelable implementation

    public static final Creator<PageType> CREATOR = new Creator<PageType>() {
        @Override
        public PageType createFromParcel(Parcel in) {
            return PageType.byName(in.readString());
        }

        @Override
        public PageType[] newArray(int size) {
            return new PageType[size];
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
