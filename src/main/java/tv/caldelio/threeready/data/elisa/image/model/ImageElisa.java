/*
 * Gson model for a picture given as separate poster and logo fields, exposed through the Picture
 * interface and as a Parcelable. It always reports the Poster type string, so the loaders' Poster
 * lookups match it, and it carries no size.
 */
package tv.caldelio.threeready.data.elisa.image.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.generic.model.Picture;

public class ImageElisa implements Picture {

    @SerializedName("poster")
    private String posterUrl;

    @SerializedName("logo")
    private String logoUrl;

    @Override
    public String getUrl() {
        // The poster wins when it is non-empty; otherwise the logo is returned as is, which may be
        // null.
        if (posterUrl != null && !posterUrl.isEmpty()) {
            return posterUrl;
        }
        return logoUrl;
    }

    @Override
    public Integer getHeight() {
        return null;
    }

    @Override
    public Integer getWidth() {
        return null;
    }

    @Override
    public String getType() {
        return PictureElisa.PictureType.Poster.getPictureType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in the same order that writeToParcel writes them; changing one order without
     * the other swaps the two URLs.
     */
    protected ImageElisa(Parcel in) {
        posterUrl = in.readString();
        logoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(posterUrl);
        dest.writeString(logoUrl);
    }

    public static final Parcelable.Creator<ImageElisa> CREATOR = new Parcelable.Creator<ImageElisa>() {
        @Override
        public ImageElisa createFromParcel(Parcel in) {
            return new ImageElisa(in);
        }

        @Override
        public ImageElisa[] newArray(int size) {
            return new ImageElisa[size];
        }
    };
}
