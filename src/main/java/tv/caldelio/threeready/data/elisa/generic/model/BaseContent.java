/*
 * Represents a content title decoded from a nested JSON response, where each @Flatten path pulls a
 * value out of the first Title or Channel element. The same type can also be built from a
 * CategoryContent or copied from another BaseContent. Most getters return fields as stored, but
 * title, description, pictures, genres and portrait orientation are derived by choosing among
 * several fields. The CategoryContent constructor also gathers playback sessions from every
 * content entry and picks a product code from rent offer aliases. Parcel reads and writes follow
 * one fixed field order that both methods must keep in step.
 */
package tv.caldelio.threeready.data.elisa.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.data.elisa.config.adapter.SecondsToMillisTypeAdapter;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;
import tv.caldelio.threeready.data.elisa.home.model.TitleContent;
import tv.caldelio.threeready.data.elisa.home.model.TitleCustomProperty;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;
import tv.caldelio.threeready.data.elisa.streaming.model.OttStreamingSessionElisa;
import tv.caldelio.threeready.data.elisa.tv.model.Alias;
import tv.caldelio.threeready.data.elisa.tv.model.Href;

/**
 * Model for all Elisa content models.
 *
 */
public class BaseContent implements ContentItem {

    /**
     * Alias types checked in the CategoryContent constructor when choosing productCode, and the
     * suffix that marks a movie in genre and property hrefs.
     */
    private static final String VOD_BACK_OFFICE_ID = "VodBackOfficeId";
    private static final String SUBSCRIPTION_PACKAGE_ID = "SUBSCRIPTION_PACKAGE_ID";
    private static final String MOVIE = "Movie";

    /**
     * Each flatten path walks nested JSON objects by key, with 0 selecting the first array
     * element, so only the first Title entry is read.
     */
    @Flatten("Titles::Title::0::id")
    protected String id;

    @Flatten("Titles::Title::0::Name")
    protected String title;

    @Flatten("Titles::Title::0::EpisodeName")
    protected String episodeTitle;

    @Flatten("Titles::Title::0::LongSynopsis")
    private String description;

    @Flatten("Titles::Title::0::MediumSynopsis")
    private String descriptionMedium;

    @Flatten("Titles::Title::0::ShortSynopsis")
    private String descriptionShort;

    /**
     * Pictures of the title itself; getPictures appends seriesImages after them.
     */
    @Flatten("Titles::Title::0::Pictures::Picture")
    protected List<PictureElisa> images;

    @Flatten("Titles::Title::0::ProductionDate")
    private String releaseYear;

    @Flatten("Titles::Title::0::AllGenres::AllGenre")
    private List<GenresElisa> genres;

    @Flatten("Titles::Title::0::CustomProperties::CustomProperty")
    private List<TitleCustomProperty> customProperties;

    /**
     * Series id and title come from the parent series of the first series entry, while seasonId is
     * the id of that first entry itself.
     */
    @Flatten("Titles::Title::0::SeriesCollection::Series::0::ParentSeriesCollection::Series::0::id")
    private String seriesId;

    @Flatten("Titles::Title::0::SeriesCollection::Series::0::ParentSeriesCollection::Series::0::Name")
    private String seriesTitle;

    @Flatten("Titles::Title::0::SeriesCollection::Series::0::id")
    private String seasonId;

    /**
     * Season number is the RelationOrdinal of the parent series, while episodeNumber below is the
     * RelationOrdinal of the series entry under the title; both are boxed so an absent value stays
     * null.
     */
    @Flatten("Titles::Title::0::SeriesCollection::Series::0::ParentSeriesCollection::Series::0::RelationOrdinal")
    private Integer seasonNumber;

    @Flatten("Titles::Title::0::SeriesCollection::Series::0::ParentSeriesCollection::Series::0::Pictures::Picture")
    protected List<PictureElisa> seriesImages;

    @Flatten("Titles::Title::0::SeriesCollection::Series::0::RelationOrdinal")
    private Integer episodeNumber;

    @Flatten("Titles::Title::0::ProductionLocations::ProductionLocation")
    private List<String> productionCountries;

    /**
     * Decoded through SecondsToMillisTypeAdapter instead of Gson's default long handling.
     */
    @JsonAdapter(SecondsToMillisTypeAdapter.class)
    @Flatten("Titles::Title::0::Bookmark")
    private long bookmarkPosition;

    /**
     * Content entries of the first title; the CategoryContent constructor gathers their playback
     * sessions into playbackInfos.
     */
    @Flatten("Titles::Title::0::Contents::Content")
    protected List<ElisaContent> contents;

    @Flatten("Titles::Title::0::IsPreview")
    private boolean isPreview;

    /**
     * Has no flatten path; the CategoryContent constructor and Parcel reads fill it.
     */
    protected List<ElisaContent> previewContents;

    /**
     * Channel data comes from the first Channel element, which sits beside Titles at the top
     * level.
     */
    @Flatten("Channels::Channel::0::Pictures::Picture")
    protected List<PictureElisa> channelImages;

    @Flatten("Channels::Channel::0::Name")
    protected String channelName;

    @Flatten("Channels::Channel::0::Id")
    protected String channelId;

    /**
     * These fields have no flatten path; the constructors and Parcel reads fill them.
     */
    private long duration;

    protected String programId;

    protected List<OttStreamingSessionElisa> playbackInfos;

    protected String productCode;

    @Flatten("Titles::Title::0::Actors::Actor")
    protected List<String> actorsNames;

    @Flatten("Titles::Title::0::Directors::Director")
    protected List<String> directorsNames;

    public BaseContent() {
        // Default constructor.
    }

    /**
     * Shallow copy: list fields refer to the same lists as the source object.
     */
    public BaseContent(BaseContent o) {
        id = o.id;
        title = o.title;
        episodeTitle = o.episodeTitle;
        description = o.description;
        descriptionMedium = o.descriptionMedium;
        descriptionShort = o.descriptionShort;
        images = o.images;
        releaseYear = o.releaseYear;
        genres = o.genres;
        customProperties = o.customProperties;
        seriesId = o.seriesId;
        seriesTitle = o.seriesTitle;
        seasonId = o.seasonId;
        seasonNumber = o.seasonNumber;
        episodeNumber = o.episodeNumber;
        productionCountries = o.productionCountries;
        duration = o.duration;
        programId = o.programId;
        channelId = o.channelId;
        channelName = o.channelName;
        channelImages = o.channelImages;
        playbackInfos = o.playbackInfos;
        seriesImages = o.seriesImages;
        bookmarkPosition = o.bookmarkPosition;
        productCode = o.productCode;
        isPreview = o.isPreview;
        actorsNames = o.actorsNames;
        directorsNames = o.directorsNames;
    }

    /**
     * Copies title data from a CategoryContent and gives images, playbackInfos and seriesImages
     * fresh lists that are never null, even when the source returns null. Every other field is set
     * before the rent-offer loop, because that loop can return early.
     */
    public BaseContent(CategoryContent titleContent) {

        id = titleContent.getId();
        contents = titleContent.getContents();
        isPreview = titleContent.isPreview();
        previewContents = titleContent.getPreviewContents();
        duration = titleContent.getDuration();
        title = titleContent.getTitle();
        description = titleContent.getDescription();
        descriptionMedium = titleContent.getDescriptionMedium();
        descriptionShort = titleContent.getDescriptionShort();
        genres = titleContent.getGenreList();
        customProperties = titleContent.getCustomProperties();
        programId = titleContent.getProgramId();
        seasonNumber = titleContent.getSeasonNumber();
        episodeNumber = titleContent.getEpisodeNumber();
        seriesId = titleContent.getSeriesId();
        seriesTitle = titleContent.getSeriesTitle();
        seasonId = titleContent.getSeasonId();
        images = new ArrayList<>();
        if (titleContent.getImages() != null) {
            images.addAll(titleContent.getImages());
        }
        releaseYear = titleContent.getReleaseYear();
        productionCountries = titleContent.getProductionCountries();
        channelId = titleContent.getChannelId();
        channelName = titleContent.getChannelName();
        channelImages = titleContent.getChannelImages();
        actorsNames = titleContent.getActorsName();
        directorsNames = titleContent.getDirectorsName();
        // Flattens the playback sessions of every content entry into one list; entries whose
        // session list is null are skipped.
        playbackInfos = new ArrayList<>();
        if (titleContent.getContents() != null) {
            for (ElisaContent elisaContent : titleContent.getContents()) {
                if (elisaContent.getPlaybackInfos() != null) {
                    playbackInfos.addAll(elisaContent.getPlaybackInfos());
                }
            }
        }
        seriesImages = new ArrayList<>();
        if (titleContent.getSeriesImages() != null) {
            seriesImages.addAll(titleContent.getSeriesImages());
        }

        // Only TitleContent supplies a bookmark; for other CategoryContent types it stays 0.
        if (titleContent instanceof TitleContent) {
            bookmarkPosition = ((TitleContent) titleContent).getBookmarkPosition();
        }

        // With no rent offers, productCode stays null; every other field has already been set.
        if (titleContent.getElisaRentOffers() == null) {
            return;
        }

        for (ElisaRentOffer rentOffers : titleContent.getElisaRentOffers()) {

            if (rentOffers.getAliases() == null) {
                continue;
            }

            // A SUBSCRIPTION_PACKAGE_ID alias wins at once and ends the constructor, while a
            // VodBackOfficeId alias is kept but later ones overwrite it. Example: aliases
            // [VodBackOfficeId=v1, VodBackOfficeId=v2] give v2, while [VodBackOfficeId=v1,
            // SUBSCRIPTION_PACKAGE_ID=s1] give s1.
            for (Alias aliases : rentOffers.getAliases()) {

                if (SUBSCRIPTION_PACKAGE_ID.equals(aliases.getType())) {
                    productCode = aliases.getValue();
                    return;
                } else if (VOD_BACK_OFFICE_ID.equals(aliases.getType())) {
                    productCode = aliases.getValue();
                }
            }
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        // For episodes show the episode title instead of the series title.
        if (isEpisode() && !StringUtils.isBlank(episodeTitle)) {
            return episodeTitle;
        }
        return title;
    }

    @Override
    public List<Picture> getPictures() {

        // Title images come first, then series images. Each call sets the series-level flag on the
        // stored series picture objects themselves, so the flag stays set on this object's
        // pictures.
        ArrayList<Picture> pictures = new ArrayList<>();

        if (images != null) {
            pictures.addAll(images);
        }

        if (seriesImages != null) {
            for (PictureElisa picture : seriesImages) {
                picture.setSeriesLevel(true);
                pictures.add(picture);
            }
        }

        return pictures;
    }

    /**
     * Picks the first non-null, non-empty synopsis from long to medium; if neither exists, the
     * short synopsis is returned unchecked, so the result can be null or empty.
     */
    @Override
    public String getDescription() {
        // Return the long synopsis.
        if (description != null && !description.isEmpty()) {
            return description;
        }

        // Return medium synopsis if the long synopsis is not available.
        if (descriptionMedium != null && !descriptionMedium.isEmpty()) {
            return descriptionMedium;
        }

        // return short synopsis.
        return descriptionShort;
    }

    @Override
    public List<String> getGenres() {
        List<String> genresName = new ArrayList<>();

        if (genres != null) {
            for (GenresElisa statement : genres) {
                // Hrefs containing the ProgType key describe the program type, not a genre, so
                // they are skipped. An entry with a null href is kept as a genre.
                if (statement.getHref() == null || !statement.getHref().contains(Href.ProgType.key)) {
                    genresName.add(statement.getName());
                }
            }
        }

        return genresName;
    }

    /**
     * Unlike getGenres, entries with a null href are skipped here, since the href is what is
     * returned. Example: genres [{Drama, null}, {Comedy, .../comedy}] give names [Drama, Comedy]
     * but types [.../comedy] only.
     */
    @Override
    public List<String> getGenreTypes() {
        List<String> genresType = new ArrayList<>();

        if (genres != null) {
            for (GenresElisa statement : genres) {
                if (statement.getHref() != null && !statement.getHref().contains(Href.ProgType.key)) {
                    genresType.add(statement.getHref());
                }
            }
        }

        return genresType;
    }

    public String getProgramId() {
        return programId;
    }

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

    public boolean isPreview() {
        return isPreview;
    }

    @Override
    public String getSeasonId() {
        return seasonId;
    }

    /**
     * Decides in three stages: the first genre whose href contains the ProgType key settles it by
     * whether that href ends in Movie; otherwise the first custom property whose href contains the
     * AdiGenre key decides the same way; otherwise content without a series id counts as portrait.
     */
    @Override
    public boolean isPortrait() {
        if (genres != null) {
            for (GenresElisa statement : genres) {
                if (statement.getHref() != null && statement.getHref().contains(Href.ProgType.key)) {
                    return statement.getHref().endsWith(MOVIE);
                }
            }
        }

        if (customProperties != null) {
            for (TitleCustomProperty customProperty : customProperties) {
                if (customProperty.getHref() != null && customProperty.getHref().contains(Href.AdiGenre.key)) {
                    return customProperty.getHref().endsWith(MOVIE);
                }
            }
        }

        return seriesId == null;
    }

    @Override
    public String getReleaseYear() {
        return releaseYear;
    }

    @Override
    public List<String> getProductionCountries() {
        return productionCountries;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public List<PictureElisa> getChannelImages() {
        return channelImages;
    }

    @Override
    public String getSeriesTitle() {
        return seriesTitle;
    }

    public long getBookmarkPosition() {
        return bookmarkPosition;
    }

    public List<GenresElisa> getElisaGenres() {
        return genres;
    }

    public String getProductCode() {
        return productCode;
    }

    @Override
    public List<String> getDirectorsName() {
        return directorsNames;
    }

    @Override
    public List<String> getActorsName() {
        return actorsNames;
    }

    /**
     * Field order must match writeToParcel exactly; a new field must go in at the same position in
     * both methods.
     */
    protected BaseContent(Parcel in) {
        id = in.readString();
        title = in.readString();
        episodeTitle = in.readString();
        description = in.readString();
        descriptionMedium = in.readString();
        descriptionShort = in.readString();
        images = in.readArrayList(PictureElisa.class.getClassLoader());
        releaseYear = in.readString();
        genres = in.readArrayList(GenresElisa.class.getClassLoader());
        customProperties = in.readArrayList(TitleCustomProperty.class.getClassLoader());
        seriesId = in.readString();
        seriesTitle = in.readString();
        seasonId = in.readString();
        // Boxed integers use readValue and writeValue so that a null season or episode number
        // survives the round trip.
        seasonNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        seriesImages = in.readArrayList(PictureElisa.class.getClassLoader());
        episodeNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        productionCountries = in.readArrayList(String.class.getClassLoader());
        bookmarkPosition = in.readLong();
        contents = in.readArrayList(ElisaContent.class.getClassLoader());
        // The boolean travels as one byte through the CloneUtils helpers, and both directions must
        // use them.
        isPreview = CloneUtils.byteToBoolean(in.readByte());
        previewContents = in.readArrayList(ElisaContent.class.getClassLoader());
        channelImages = in.readArrayList(PictureElisa.class.getClassLoader());
        channelName = in.readString();
        channelId = in.readString();
        duration = in.readLong();
        programId = in.readString();
        playbackInfos = in.readArrayList(OttStreamingSessionElisa.class.getClassLoader());
        productCode = in.readString();
        actorsNames = in.readArrayList(String.class.getClassLoader());
        directorsNames = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(episodeTitle);
        dest.writeString(description);
        dest.writeString(descriptionMedium);
        dest.writeString(descriptionShort);
        dest.writeList(images);
        dest.writeString(releaseYear);
        dest.writeList(genres);
        dest.writeList(customProperties);
        dest.writeString(seriesId);
        dest.writeString(seriesTitle);
        dest.writeString(seasonId);
        dest.writeValue(seasonNumber);
        dest.writeList(seriesImages);
        dest.writeValue(episodeNumber);
        dest.writeList(productionCountries);
        dest.writeLong(bookmarkPosition);
        dest.writeList(contents);
        dest.writeByte(CloneUtils.booleanToByte(isPreview));
        dest.writeList(previewContents);
        dest.writeList(channelImages);
        dest.writeString(channelName);
        dest.writeString(channelId);
        dest.writeLong(duration);
        dest.writeString(programId);
        dest.writeList(playbackInfos);
        dest.writeString(productCode);
        dest.writeList(actorsNames);
        dest.writeList(directorsNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator that Android uses to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<BaseContent> CREATOR = new Parcelable.Creator<BaseContent>() {
        @Override
        public BaseContent createFromParcel(Parcel in) {
            return new BaseContent(in);
        }

        @Override
        public BaseContent[] newArray(int size) {
            return new BaseContent[size];
        }
    };
}
