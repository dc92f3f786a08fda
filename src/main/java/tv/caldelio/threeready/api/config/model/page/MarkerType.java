/*
 * Enumerates the content marker kinds the page configuration can name, and parcels each one as its
 * constant name. Reading passes the stored string through byName, so a name that matches no
 * constant reads back as null.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum MarkerType implements Parcelable {
    LIVE,
    NOW,
    NEXT,
    NOW_PLAYING,
    FREE,
    NEW ,
    NEW_EPISODES,
    MARKER,
    PRICE,
    TIME_LEFT,
    EXTRA,
    FROM_PRICE,
    INCLUDED,
    LAST_CHANCE,
    LATER,
    MS_PASS,
    RADIO,
    RENTED,
    RENT_FOR_PRICE,
    RENT_FROM_PRICE,
    SUBSCRIBED,
    UPCOMING,
    REMAINING_HOURS,
    REMAINING_MIN;

    /**
     * Case-insensitive scan of values(): "now_playing" gives NOW_PLAYING, and an unmatched string
     * or null gives null.
     */
    public static MarkerType byName(String name) {
        for (MarkerType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    // Region parcelable implementation

    public static final Creator<MarkerType> CREATOR = new Creator<MarkerType>() {
        @Override
        public MarkerType createFromParcel(Parcel in) {
            return MarkerType.byName(in.readString());
        }

        @Override
        public MarkerType[] newArray(int size) {
            return new MarkerType[size];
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
