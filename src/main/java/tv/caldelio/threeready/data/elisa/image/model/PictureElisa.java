/*
 * Gson model for one typed picture, read from the JSON keys type and Value, with the URL passing
 * through ElisaPictureUrlAdapter. A seriesLevel flag, set after parsing, prefixes the reported
 * type with Series_, so the same data can satisfy the Series constants of PictureType that the
 * image loaders search for. The PictureType strings are the values that getType results are
 * compared against, and instances move between components as Parcelable.
 */
package tv.caldelio.threeready.data.elisa.image.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.model.Picture;

public class PictureElisa implements Picture {

    private static final String SERIES_LEVEL_PREFIX = "Series_";

    @SerializedName("type")
    private final String type;

    @JsonAdapter(ElisaPictureUrlAdapter.class)
    @SerializedName("Value")
    private final String url;

    /**
     * Set through setSeriesLevel and also written to the parcel, so the prefix survives parceling.
     */
    private boolean seriesLevel;

    public PictureElisa(String url, String type) {
        this.url = url;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return url;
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
        // For example, type Poster with seriesLevel true reports Series_Poster, which equals the
        // string of PictureType.SeriesPoster.
        return (seriesLevel ? SERIES_LEVEL_PREFIX : "") + type;
    }

    public void setSeriesLevel(boolean seriesLevel) {
        this.seriesLevel = seriesLevel;
    }

    public enum PictureType {
        Logo("logo_android"),
        LogoDark("logo_dark"),
        PosterLandscape("PosterLandscape"),
        Gallery("Gallery"),
        Person("Person"),
        EpisodeCard("Episode_Card"),
        Poster("Poster"),
        Background("Background"),
        /**
         * These constants build their strings from constants declared above them, so
         * SeriesEpisodeCard becomes Series_Episode_Card.
         */
        SeriesEpisodeCard(SERIES_LEVEL_PREFIX + EpisodeCard.getPictureType()),
        SeriesPoster(SERIES_LEVEL_PREFIX + Poster.getPictureType()),
        SeriesBackground(SERIES_LEVEL_PREFIX + Background.getPictureType());

        private final String pictureType;

        PictureType(String pictureType) {
            this.pictureType = pictureType;
        }

        public String getPictureType() {
            return pictureType;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads url, then type, then the flag byte, matching the order in writeToParcel; the final
     * fields are assigned here rather than through the public constructor.
     */
    protected PictureElisa(Parcel in) {
        url = in.readString();
        type = in.readString();
        seriesLevel = CloneUtils.byteToBoolean(in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type);
        dest.writeByte(CloneUtils.booleanToByte(seriesLevel));
    }

    public static final Parcelable.Creator<PictureElisa> CREATOR = new Parcelable.Creator<PictureElisa>() {
        @Override
        public PictureElisa createFromParcel(Parcel in) {
            return new PictureElisa(in);
        }

        @Override
        public PictureElisa[] newArray(int size) {
            return new PictureElisa[size];
        }
    };
}
