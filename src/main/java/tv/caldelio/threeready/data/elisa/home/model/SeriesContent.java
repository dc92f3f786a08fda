/*
 * A series entry in a category. Most of its details are read from the first episode of the first
 * child series through fixed index paths, and these replace the base getters for release year,
 * countries, genres, people, languages and subtitles. The episode-level getters return null or
 * empty strings, and isEpisode is false. Its parcel fields follow the base fields, in the same
 * order on write and read.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.data.elisa.config.adapter.IsNotEmptyListAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.StringToTimestampJsonAdapter;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaRentOffer;
import tv.caldelio.threeready.data.elisa.generic.model.GenresElisa;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

/**
 * Class for wrapping Series specific information.
 */
public class SeriesContent extends CategoryContent {

    /**
     * The id of the first parent series only.
     */
    @Flatten("ParentSeriesCollection::Series::0::id")
    private String seriesId;

    /**
     * Same JSON path as the base images field, so getSeriesImages and getImages return the same
     * pictures from separate fields.
     */
    @Flatten("Pictures::Picture")
    private List<PictureElisa> seriesImages;

    /**
     * The offers of the first content of the first episode of the first child series.
     */
    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::Contents::Content::0::Products::Product")
    private List<ElisaRentOffer> elisaRentOffers;

    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::Contents::Content::0::FirstAvailability")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long latestEpisodeAvailability;

    /**
     * Set by IsNotEmptyListAdapter from the TstvEvents of that first content and exposed by
     * isTvSeries. The inherited isBroadcast() still reads the content chosen by
     * getFirstAvailableContent.
     */
    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::Contents::Content::0::TstvEvents::TstvEvent")
    @JsonAdapter(IsNotEmptyListAdapter.class)
    private boolean isBroadcast;

    //Taken from the first episode of the first child series
    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::ProductionDate")
    private String episodeReleaseYear;

    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::ProductionLocations::ProductionLocation")
    private List<String> episodeProductionCountries;

    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::Directors::Director")
    private List<String> directorsName;

    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::Actors::Actor")
    private List<String> actorsList;

    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::AllGenres::AllGenre")
    private List<GenresElisa> episodeGenres;

    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::Contents::Content::0::OriginalLanguages::OriginalLanguage")
    private List<String> audioLanguage;

    @Flatten("ChildSeriesCollection::Series::0::Titles::Title::0::Contents::Content::0::CaptionLanguages::CaptionLanguage")
    private List<String> subtitleLanguages;

    /**
     * The child series count reported by the server, kept as a plain int, so it is 0 when the
     * field is absent.
     */
    @Flatten("ChildSeriesCollection::resultCount")
    private int resultCount;

    /**
     * A series entry has no episode or season number, so callers must handle null here.
     */
    @Override
    public Integer getEpisodeNumber() {
        return null;
    }

    @Override
    public Integer getSeasonNumber() {
        return null;
    }

    @Override
    public String getSeriesId() {
        return seriesId;
    }

    @Override
    public boolean isEpisode() {
        return false;
    }

    /**
     * Empty strings rather than null, unlike the numeric getters above.
     */
    @Override
    public String getSeasonId() {
        return "";
    }

    @Override
    public String getSeriesTitle() {
        return "";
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

    public boolean isTvSeries() {
        return isBroadcast;
    }

    @Override
    public String getReleaseYear() {
        return episodeReleaseYear;
    }

    @Override
    public List<String> getProductionCountries() {
        return episodeProductionCountries;
    }

    @Override
    public List<GenresElisa> getGenreList() {
        return episodeGenres;
    }

    @Override
    public List<String> getActorsName() {
        return actorsList;
    }

    @Override
    public List<String> getDirectorsName() {
        return directorsName;
    }

    public Integer getResultCount() {
        return resultCount;
    }

    /**
     * Overrides the base delegation. Languages come from the first episode's first content, not
     * from getFirstAvailableContent.
     */
    @Override
    public List<String> getLanguages() {
        return audioLanguage;
    }

    @Override
    public List<String> getSubtitles() {
        return subtitleLanguages;
    }

    /**
     * Reads after the base fields, in the order writeToParcel writes them. directorsName,
     * actorsList, audioLanguage, subtitleLanguages and resultCount are not in the parcel, so they
     * are null or 0 on an instance rebuilt here.
     */
    protected SeriesContent(Parcel in) {
        super(in);
        elisaRentOffers = in.readArrayList(ElisaRentOffer.class.getClassLoader());
        latestEpisodeAvailability = in.readLong();
        seriesImages = in.readArrayList(PictureElisa.class.getClassLoader());
        seriesId = in.readString();
        isBroadcast = CloneUtils.byteToBoolean(in.readByte());
        episodeReleaseYear = in.readString();
        episodeProductionCountries = in.readArrayList(String.class.getClassLoader());
        episodeGenres = in.readArrayList(GenresElisa.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(elisaRentOffers);
        dest.writeLong(latestEpisodeAvailability);
        dest.writeList(seriesImages);
        dest.writeString(seriesId);
        dest.writeByte(CloneUtils.booleanToByte(isBroadcast));
        dest.writeString(episodeReleaseYear);
        dest.writeList(episodeProductionCountries);
        dest.writeList(episodeGenres);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances; it calls the Parcel constructor above.
     */
    public static final Parcelable.Creator<SeriesContent> CREATOR = new Parcelable.Creator<SeriesContent>() {
        @Override
        public SeriesContent createFromParcel(Parcel in) {
            return new SeriesContent(in);
        }

        @Override
        public SeriesContent[] newArray(int size) {
            return new SeriesContent[size];
        }
    };

}
