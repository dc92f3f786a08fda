/*
 * A title entry, which can be a film or a series episode. Episode, season and series details come
 * from the first element of SeriesCollection and its first parent. isEpisode, set when that
 * collection is non-empty, lets the inherited getTitle prefer the episode name. Rent offers and
 * the latest availability come from the first product of the first content. Its parcel fields
 * follow the base fields in a fixed matching order.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.data.elisa.config.adapter.IsNotEmptyListAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.SecondsToMillisTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.StringToTimestampJsonAdapter;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaRentOffer;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

/**
 * Class for wrapping Title specific information.
 */
public class TitleContent extends CategoryContent {

    /**
     * Boxed so it stays null when the entry has no series relation.
     */
    @Flatten("SeriesCollection::Series::0::RelationOrdinal")
    private Integer episodeNumber;

    @Flatten("SeriesCollection::Series::0::ParentSeriesCollection::Series::0::RelationOrdinal")
    private Integer seasonNumber;

    @Flatten("SeriesCollection::Series::0::ParentSeriesCollection::Series::0::id")
    private String seriesId;

    /**
     * Same source and adapter as the base isSeries field. It is true only when
     * SeriesCollection::Series is a non-empty list.
     */
    @Flatten("SeriesCollection::Series")
    @JsonAdapter(IsNotEmptyListAdapter.class)
    private boolean isEpisode;

    @Flatten("SeriesCollection::Series::0::id")
    private String seasonId;

    @Flatten("SeriesCollection::Series::0::ParentSeriesCollection::Series::0::Name")
    private String seriesTitle;

    @Flatten("SeriesCollection::Series::0::ParentSeriesCollection::Series::0::Pictures::Picture")
    private List<PictureElisa> seriesImages;

    /**
     * Read from the first product of the first content, not from that content's own
     * FirstAvailability.
     */
    @Flatten("Contents::Content::0::Products::Product::0::FirstAvailability")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long latestEpisodeAvailability;

    /**
     * Goes through SecondsToMillisTypeAdapter, like the base duration field.
     */
    @SerializedName("Bookmark")
    @JsonAdapter(SecondsToMillisTypeAdapter.class)
    private long bookmarkPosition;

    @Flatten("Contents::Content::0::Products::Product")
    private List<ElisaRentOffer> elisaRentOffers;

    @Override
    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    @Override
    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    @Override
    public String getSeriesId() {
        return seriesId;
    }

    @Override
    public boolean isEpisode() {
        return isEpisode;
    }

    @Override
    public String getSeasonId() {
        return seasonId;
    }

    @Override
    public String getSeriesTitle() {
        return seriesTitle;
    }

    @Override
    public long getLatestEpisodeAvailability() {
        return latestEpisodeAvailability;
    }

    @Override
    public List<PictureElisa> getSeriesImages() {
        return seriesImages;
    }

    @Override
    public List<ElisaRentOffer> getElisaRentOffers() {
        return elisaRentOffers;
    }

    public long getBookmarkPosition() {
        return bookmarkPosition;
    }

    /**
     * readValue keeps a null Integer as null, where readInt could not. The order must mirror
     * writeToParcel after the base fields.
     */
    protected TitleContent(Parcel in) {
        super(in);
        seasonNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        episodeNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        seriesId = in.readString();
        seriesTitle = in.readString();
        seriesImages = in.readArrayList(PictureElisa.class.getClassLoader());
        seasonId = in.readString();
        isEpisode = CloneUtils.byteToBoolean(in.readByte());
        latestEpisodeAvailability = in.readLong();
        bookmarkPosition = in.readLong();
        elisaRentOffers = in.readArrayList(ElisaRentOffer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(seasonNumber);
        dest.writeValue(episodeNumber);
        dest.writeString(seriesId);
        dest.writeString(seriesTitle);
        dest.writeList(seriesImages);
        dest.writeString(seasonId);
        dest.writeByte(CloneUtils.booleanToByte(isEpisode));
        dest.writeLong(latestEpisodeAvailability);
        dest.writeLong(bookmarkPosition);
        dest.writeList(elisaRentOffers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances; it calls the Parcel constructor above.
     */
    public static final Parcelable.Creator<TitleContent> CREATOR = new Parcelable.Creator<TitleContent>() {
        @Override
        public TitleContent createFromParcel(Parcel in) {
            return new TitleContent(in);
        }

        @Override
        public TitleContent[] newArray(int size) {
            return new TitleContent[size];
        }
    };
}
