/*
 * Adapts a single Broadcast to the CompleteTvSeries contract, so code that expects a full series
 * can be given just the episode to show. Only getCurrentEpisode carries data. Every other accessor
 * returns no value (null, 0 or false). Parcelable support carries the wrapped episode through a
 * Parcel.
 */
package tv.caldelio.threeready.ui.details.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.Season;

/**
 * Complete series implementation which only wraps the current episode.
 */
public class CurrentEpisodeTvSeries implements CompleteTvSeries<Broadcast> {

    /**
     * The only state, and the only thing parcelled and returned as the current episode.
     */
    private final Broadcast episode;

    public CurrentEpisodeTvSeries(Broadcast episode) {
        this.episode = episode;
    }

    @Override
    public Broadcast getCurrentEpisode() {
        return episode;
    }

    /**
     * Used by CREATOR. It reads the single parcelable that writeToParcel writes, so the two must
     * change together if fields are added.
     */
    protected CurrentEpisodeTvSeries(Parcel in) {
        episode = in.readParcelable(Broadcast.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the episode, since every other accessor returns a constant.
        dest.writeParcelable(episode, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getId() {
        // Series-level metadata is not held here, so callers must handle null from this getter and
        // the ones after it.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public List<String> getGenreTypes() {
        return null;
    }

    @Override
    public List<String> getGenres() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getReleaseYear() {
        return null;
    }

    @Override
    public long getDuration() {
        // Returns zero rather than null because the return type is primitive.
        return 0;
    }

    @Override
    public List<String> getProductionCountries() {
        return null;
    }

    @Override
    public List<Picture> getPictures() {
        return null;
    }

    @Override
    public boolean isPortrait() {
        return false;
    }

    @Override
    public <TSeason extends Season<Broadcast>> List<TSeason> getSeasons() {
        return null;
    }

    @Override
    public Integer getEpisodeNumber() {
        return null;
    }

    @Override
    public String getSeasonId() {
        return null;
    }

    @Override
    public Integer getSeasonNumber() {
        return null;
    }

    @Override
    public String getSeriesTitle() {
        return null;
    }

    @Override
    public String getSeriesId() {
        return null;
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<CurrentEpisodeTvSeries> CREATOR = new Parcelable.Creator<CurrentEpisodeTvSeries>() {
        @Override
        public CurrentEpisodeTvSeries createFromParcel(Parcel in) {
            return new CurrentEpisodeTvSeries(in);
        }

        @Override
        public CurrentEpisodeTvSeries[] newArray(int size) {
            return new CurrentEpisodeTvSeries[size];
        }
    };
}
