/*
 * Holds the look of one content marker: color and background ints converted by ColorTypeAdapter, a
 * transparency, a priority and an optional gradient, all parsed from JSON. markerType has no
 * serialized name; ContentMarkersElisa fills it in through setMarkerType each time it looks the
 * marker up. The parcel constructor and writeToParcel use the same order, and the gradient and
 * marker type travel as nested parcelables.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.ContentMarkerDetails;
import tv.caldelio.threeready.api.config.model.page.GradientStyle;
import tv.caldelio.threeready.api.config.model.page.MarkerType;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.data.elisa.config.adapter.ColorTypeAdapter;

public class ContentMarkerDetailsElisa implements ContentMarkerDetails {

    @SerializedName("transparency")
    protected float transparency = 1f;
    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("color")
    protected int color;
    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("background")
    protected int background;
    /**
     * A lower number ranks higher: ContentMarkersElisa.getHighestPriorityContentMarker keeps the
     * details with the smallest value.
     */
    @SerializedName("priority")
    protected int priority;
    @SerializedName("gradient")
    protected GradientStyleElisa gradient;

    /**
     * Set after parsing by ContentMarkersElisa.getContentMarkerDetails rather than taken from a
     * named JSON key.
     */
    protected MarkerType markerType;

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getBackground() {
        return background;
    }

    @Override
    public float getTransparency() {
        return transparency;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public MarkerType getMarkerType() {
        return markerType;
    }

    @Override
    public GradientStyle getGradient() {
        return gradient;
    }

    @Override
    public boolean hasGradient() {
        // getGradient returns null when the JSON had no gradient object, so callers can check this
        // first.
        return gradient != null;
    }

    /**
     * This changes the shared parsed instance, so the value stays until the next lookup overwrites
     * it.
     */
    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    /**
     * The order here must match writeToParcel exactly: color, background, transparency, priority,
     * gradient, marker type.
     */
    protected ContentMarkerDetailsElisa(Parcel in) {
        color = in.readInt();
        background = in.readInt();
        transparency = CloneUtils.primitiveToFloat(in.readFloat());
        priority = CloneUtils.primitiveToInteger(in.readInt());
        gradient = in.readParcelable(GradientStyleElisa.class.getClassLoader());
        markerType = in.readParcelable(MarkerType.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        dest.writeInt(background);
        dest.writeFloat(CloneUtils.floatToPrimitive(transparency));
        dest.writeInt(CloneUtils.integerToPrimitive(priority));
        dest.writeParcelable(gradient, flags);
        dest.writeParcelable(markerType, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContentMarkerDetailsElisa> CREATOR = new Parcelable.Creator<ContentMarkerDetailsElisa>() {
        @Override
        public ContentMarkerDetailsElisa createFromParcel(Parcel in) {
            return new ContentMarkerDetailsElisa(in);
        }

        @Override
        public ContentMarkerDetailsElisa[] newArray(int size) {
            return new ContentMarkerDetailsElisa[size];
        }
    };
}
