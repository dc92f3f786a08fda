/*
 * A Gson model, filled through gson-flatten paths, for one catalogue entry, shared by title and
 * series entries and passed between Android components as a Parcelable. Many getters read from one
 * ElisaContent that getFirstAvailableContent picks from contents on first use and then caches.
 * Subclasses supply the series and episode details through the abstract methods. Subclasses also
 * add their own fields to the parcel after the base fields, so the read order in the Parcel
 * constructor must match the write order in writeToParcel field for field.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.data.elisa.config.adapter.IsNotEmptyListAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.SecondsToMillisTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.StringToTimestampJsonAdapter;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaContent;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaRentOffer;
import tv.caldelio.threeready.data.elisa.generic.model.GenresElisa;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannel;

/**
 * Class for wrapping Title or Series entries.
 */
public abstract class CategoryContent implements Parcelable {

    @SerializedName("id")
    private String id;

    /**
     * The JSON value goes through SecondsToMillisTypeAdapter instead of being read as a plain
     * number.
     */
    @SerializedName("DurationInSeconds")
    @JsonAdapter(SecondsToMillisTypeAdapter.class)
    private long duration;

    @SerializedName("Name")
    private String title;

    @SerializedName("EpisodeName")
    private String episodeTitle;

    @SerializedName("LongSynopsis")
    private String description;

    @SerializedName("MediumSynopsis")
    private String descriptionMedium;

    @Flatten("ShortSynopsis")
    private String descriptionShort;

    @Flatten("AllGenres::AllGenre")
    private List<GenresElisa> genres;

    @Flatten("CustomProperties::CustomProperty")
    private List<TitleCustomProperty> customProperties;

    @Flatten("Contents::Content")
    private List<ElisaContent> contents;

    @SerializedName("IsPreview")
    private boolean isPreview;

    @Flatten("PreviewContents::Content")
    private List<ElisaContent> previewContents;

    @Flatten("Pictures::Picture")
    private List<PictureElisa> images;

    @SerializedName("ProductionDate")
    private String releaseYear;

    @Flatten("ProductionLocations::ProductionLocation")
    private List<String> productionCountries;

    @Flatten("Directors::Director")
    protected List<String> directors;

    @Flatten("Actors::Actor")
    protected List<String> actors;

    /**
     * Set by IsNotEmptyListAdapter from the SeriesCollection::Series array, not read as a JSON
     * boolean.
     */
    @Flatten("SeriesCollection::Series")
    @JsonAdapter(IsNotEmptyListAdapter.class)
    private boolean isSeries;

    /**
     * Cache for getFirstAvailableContent. It has no JSON mapping, and it is carried across
     * parcelling, so once it is set the choice is not recomputed, even as the current time moves
     * on.
     */
    private ElisaContent firstAvailableContent;

    /**
     * Always taken from the first element of Contents. It is independent of the content that
     * getFirstAvailableContent chooses, so the two can refer to different entries.
     */
    @Flatten("Contents::Content::0::FirstAvailability")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long firstAvailability;

    public List<String> getDirectorsName() {
        return directors;
    }

    public List<String> getActorsName() {
        return actors;
    }

    public String getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * For example, an episode with a blank episodeTitle falls back to the plain Name, and a
     * non-episode always returns Name.
     */
    public String getTitle() {
        if (isEpisode() && !StringUtils.isBlank(episodeTitle)) {
            return episodeTitle;
        }
        return title;
    }

    /**
     * Null or empty long and medium synopses are skipped in turn. The short one is returned as it
     * is, even if it is null or empty.
     */
    public String getDescription() {
        if (description != null && !description.isEmpty()) {
            return description;
        } else if (descriptionMedium != null && !descriptionMedium.isEmpty()) {
            return descriptionMedium;
        } else {
            return descriptionShort;
        }
    }

    public String getDescriptionMedium() {
        return descriptionMedium;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public List<GenresElisa> getGenreList() {
        return genres;
    }

    public List<TitleCustomProperty> getCustomProperties() {
        return customProperties;
    }

    /**
     * This and the other delegating getters below never hit a null content, because
     * getFirstAvailableContent always returns an object. With no contents, they read a fresh
     * default ElisaContent.
     */
    public String getProgramId() {
        return getFirstAvailableContent().getProgramId();
    }

    public List<PictureElisa> getImages() {
        return images;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public List<String> getProductionCountries() {
        return productionCountries;
    }

    public long getStart() {
        return getFirstAvailableContent().getStart();
    }

    public long getEnd() {
        return getFirstAvailableContent().getEnd();
    }

    public String getChannelId() {
        return getFirstAvailableContent().getChannelId();
    }

    /**
     * Writes into the cached chosen content. That is either the same object held in contents or
     * the placeholder, so the change is seen by every later delegating getter.
     */
    public void setChannelId(String channelId) {
        getFirstAvailableContent().setChannelId(channelId);
    }

    public List<PictureElisa> getChannelImages() {
        return getFirstAvailableContent().getChannelImages();
    }

    public void setChannelImages(List<PictureElisa> images) {
        getFirstAvailableContent().setChannelImages(images);
    }

    public boolean isBroadcast() {
        return getFirstAvailableContent().isBroadcast();
    }

    public String getChannelName() {
        return getFirstAvailableContent().getChannelName();
    }

    public List<ElisaContent> getContents() {
        return contents;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public List<ElisaContent> getPreviewContents() {
        return previewContents;
    }

    public abstract List<ElisaRentOffer> getElisaRentOffers();

    public boolean hasReplay() {
        return getFirstAvailableContent().hasReplay();
    }

    public List<String> getLanguages() {
        return getFirstAvailableContent().getLanguages();
    }

    public List<String> getSubtitles() {
        return getFirstAvailableContent().getSubtitles();
    }

    public String getEventId() {
        return getFirstAvailableContent().getEventId();
    }

    public ElisaChannel getChannel() {
        return getFirstAvailableContent().getChannel();
    }

    /**
     * Picks the content whose first availability is closest to now,
     * preferring one that has already started.
     */
    public ElisaContent getFirstAvailableContent() {
        if (firstAvailableContent != null) {
            return firstAvailableContent;
        }

        boolean found = false;

        // Both start as placeholder objects, so an entry replaces one only if it is strictly
        // nearer to now than that placeholder's own availability. On a tie, the earlier entry is
        // kept.
        ElisaContent closest = new ElisaContent();
        ElisaContent latest = new ElisaContent();

        if (contents != null && !contents.isEmpty()) {
            // Read once, so every entry is measured against the same instant.
            long now = System.currentTimeMillis();
            for (ElisaContent c : contents) {
                long closestTs = Math.abs(now - closest.getFirstAvailability());
                long contentTs = Math.abs(now - c.getFirstAvailability());
                // Example: suppose now is 1000, the placeholders lie farther than 100 from now, A
                // starts and is available at 900, and B starts and is available at 1050. A sets
                // both latest and closest (distance 100). B has not started, but its distance of
                // 50 makes it closest.
                if (c.getStart() < now && contentTs < Math.abs(now - latest.getFirstAvailability())) {
                    found = true;
                    latest = c;
                }
                if (contentTs < closestTs) {
                    closest = c;
                }
            }
        }

        // An entry that has already started wins over a nearer one that has not. In the example, A
        // is returned instead of B.
        if (found) {
            closest = latest;
        }

        // Even the placeholder is cached, so contents added or changed later are not considered.
        firstAvailableContent = closest;
        return firstAvailableContent;
    }

    public long getFirstAvailability() {
        return firstAvailability;
    }

    public boolean isLive() {
        return getFirstAvailableContent().isLive();
    }

    public boolean isRecorded() {
        return getFirstAvailableContent().isRecorded();
    }

    /**
     * Must read in exactly the order writeToParcel writes. directors and actors are not in the
     * parcel, so they are null on an instance rebuilt here. Subclasses read their own fields after
     * this returns.
     */
    protected CategoryContent(Parcel in) {
        id = in.readString();
        duration = in.readLong();
        title = in.readString();
        episodeTitle = in.readString();
        description = in.readString();
        descriptionMedium = in.readString();
        descriptionShort = in.readString();
        genres = in.readArrayList(GenresElisa.class.getClassLoader());
        customProperties = in.readArrayList(TitleCustomProperty.class.getClassLoader());
        contents = in.readArrayList(ElisaContent.class.getClassLoader());
        isPreview = CloneUtils.byteToBoolean(in.readByte());
        previewContents = in.readArrayList(ElisaContent.class.getClassLoader());
        images = in.readArrayList(PictureElisa.class.getClassLoader());
        releaseYear = in.readString();
        productionCountries = in.readArrayList(String.class.getClassLoader());
        isSeries = CloneUtils.byteToBoolean(in.readByte());
        firstAvailableContent = in.readParcelable(ElisaContent.class.getClassLoader());
        firstAvailability = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(duration);
        dest.writeString(title);
        dest.writeString(episodeTitle);
        dest.writeString(description);
        dest.writeString(descriptionMedium);
        dest.writeString(descriptionShort);
        dest.writeList(genres);
        dest.writeList(customProperties);
        dest.writeList(contents);
        dest.writeByte(CloneUtils.booleanToByte(isPreview));
        dest.writeList(previewContents);
        dest.writeList(images);
        dest.writeString(releaseYear);
        dest.writeList(productionCountries);
        dest.writeByte(CloneUtils.booleanToByte(isSeries));
        // Null if getFirstAvailableContent was never called. The receiving side then computes the
        // choice itself on first use.
        dest.writeParcelable(firstAvailableContent, flags);
        dest.writeLong(firstAvailability);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract Integer getEpisodeNumber();

    public abstract long getLatestEpisodeAvailability();

    public abstract String getSeasonId();

    public abstract Integer getSeasonNumber();

    public abstract String getSeriesId();

    public abstract List<PictureElisa> getSeriesImages();

    public abstract String getSeriesTitle();

    public abstract boolean isEpisode();

}
