/*
 * Maps the two supported gradient directions onto Android's GradientDrawable.Orientation and
 * parcels them by constant name. writeToParcel stores name() and createFromParcel feeds that
 * string back through byName, so a round trip yields the same constant.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Parcel;
import android.os.Parcelable;

public enum GradientOrientation implements Parcelable {
    TOP_BOTTOM(Orientation.TOP_BOTTOM),
    LEFT_RIGHT(Orientation.LEFT_RIGHT);

    private final Orientation attrValue;
    GradientOrientation(Orientation attrValue) {
        this.attrValue = attrValue;
    }

    /**
     * A null orientation yields null instead of throwing.
     */
    static public Orientation getAttribute(GradientOrientation gradientOrientation) {
        return gradientOrientation == null ? null : gradientOrientation.attrValue;
    }

    /**
     * Linear, case-insensitive match over values(): "left_right" gives LEFT_RIGHT, while an
     * unknown string or null gives null, since equalsIgnoreCase(null) is false.
     */
    public static GradientOrientation byName(String name) {
        for (GradientOrientation alignment : values()) {
            if (alignment.name().equalsIgnoreCase(name)) {
                return alignment;
            }
        }

        return null;
    }

    // region Parcelable implementation

    public static final Creator<GradientOrientation> CREATOR = new Creator<GradientOrientation>() {
        @Override
        public GradientOrientation createFromParcel(Parcel in) {
            return GradientOrientation.byName(in.readString());
        }

        @Override
        public GradientOrientation[] newArray(int size) {
            return new GradientOrientation[size];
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
