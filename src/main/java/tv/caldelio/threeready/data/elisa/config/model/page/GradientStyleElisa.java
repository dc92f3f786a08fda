/*
 * A two-color gradient read from JSON: start and end colors go through ColorTypeAdapter and the
 * orientation goes through GradientOrientationTypeAdapter. The colors are boxed Integers, so a
 * missing key stays null and differs from a parsed value of 0, and the color getters turn null
 * into black. The parcel code uses writeValue and readValue for the colors so that null survives
 * the round trip.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.GradientOrientation;
import tv.caldelio.threeready.api.config.model.page.GradientStyle;
import tv.caldelio.threeready.data.elisa.config.adapter.ColorTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.GradientOrientationTypeAdapter;

public class GradientStyleElisa implements GradientStyle {
    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("from")
    private Integer from;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("to")
    private Integer to;

    @JsonAdapter(GradientOrientationTypeAdapter.class)
    @SerializedName("orientation")
    private GradientOrientation orientation;

    @Override
    public int getFromColor() {
        // Only null triggers the black fallback. A parsed 0, which is fully transparent as an
        // Android color int, is returned as is.
        return from == null ? Color.BLACK : from;
    }

    @Override
    public int getToColor() {
        return to == null ? Color.BLACK : to;
    }

    @Override
    public GradientOrientation getOrientation() {
        // Null when the JSON omits orientation, because no default is applied here.
        return orientation;
    }

    /**
     * Reads the same order that writeToParcel writes: from, to, orientation.
     */
    protected GradientStyleElisa(Parcel in) {
        from = (Integer) in.readValue(Integer.class.getClassLoader());
        to = (Integer) in.readValue(Integer.class.getClassLoader());
        orientation = in.readParcelable(GradientOrientation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(from);
        dest.writeValue(to);
        dest.writeParcelable(orientation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared as a Creator of the GradientStyle interface, so newArray builds GradientStyle
     * arrays while createFromParcel still returns this concrete class.
     */
    public static final Parcelable.Creator<GradientStyle> CREATOR = new Parcelable.Creator<GradientStyle>() {
        @Override
        public GradientStyle createFromParcel(Parcel in) {
            return new GradientStyleElisa(in);
        }

        @Override
        public GradientStyle[] newArray(int size) {
            return new GradientStyle[size];
        }
    };

}
