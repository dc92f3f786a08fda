/*
 * Carries a VOD item's metadata, pictures, series and episode placement, and its main and preview
 * variant lists. It exposes them through the VodItem interface and moves them between components
 * as a Parcelable. writeToParcel writes the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in exactly that sequence, so the two must
 * change together. Lists go through writeList and readArrayList, boxed season and episode numbers
 * through writeValue so that null survives, and the portrait flag as one byte converted by
 * CloneUtils.
 */
package tv.caldelio.threeready.cache.vod.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.vod.model.VodItem;

/**
 * The entity class which represents a VOD item.
 */
public class VodItemEntity implements VodItem {
    private List<Picture> pictures;
    /**
     * Boxed so that a missing season or episode number stays null rather than becoming zero,
     * including across a parcel round trip.
     */
    private Integer seasonNumber;
    private Integer episodeNumber;
    private String description;
    private String releaseYear;
    private long duration;
    private List<String> genres;
    private List<String> genreTypes;
    private List<String> productionCountries;
    private String seriesId;
    private String seasonId;
    private String seriesTitle;
    private String id;
    private String title;
    private List<VodVariantEntity> variants;
    private List<VodVariantEntity> previewVariants;
    private boolean isPortrait;

    /**
     * Required by Android's Parcelable contract; it rebuilds items through the protected Parcel
     * constructor and sizes arrays for bulk reads.
     */
    public static final Parcelable.Creator<VodItemEntity> CREATOR = new Parcelable.Creator<VodItemEntity>() {
        @Override
        public VodItemEntity createFromParcel(Parcel in) {
            return new VodItemEntity(in);
        }

        @Override
        public VodItemEntity[] newArray(int size) {
            return new VodItemEntity[size];
        }
    };

    /**
     * Returns null in every case; this entity holds no product code.
     */
    @Override
    public String getProductCode() {
        return null;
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
    public String getDescription() {
        return description;
    }

    @Override
    public String getReleaseYear() {
        return releaseYear;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public List<String> getGenres() {
        return genres;
    }

    @Override
    public List<String> getGenreTypes() {
        return genreTypes;
    }

    @Override
    public List<String> getProductionCountries() {
        return productionCountries;
    }

    @Override
    public String getSeriesId() {
        return seriesId;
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
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<Picture> getPictures() {
        return pictures;
    }

    @Override
    public List<VodVariantEntity> getVariants() {
        return variants;
    }

    @Override
    public List<VodVariantEntity> getPreviewVariants() {
        return previewVariants;
    }

    @Override
    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * Reads in the same order writeToParcel writes. Note that seriesTitle comes before seasonId in
     * both methods, unlike in the field declarations; swapping either side alone would put each
     * value in the other field.
     */
    protected VodItemEntity(Parcel in) {
        id = in.readString();
        pictures = in.readArrayList(Picture.class.getClassLoader());
        // readValue returns the null or Integer written by writeValue, so the cast keeps an absent
        // number null.
        seasonNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        episodeNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        description = in.readString();
        releaseYear = in.readString();
        duration = in.readLong();
        genres = in.readArrayList(String.class.getClassLoader());
        genreTypes = in.readArrayList(String.class.getClassLoader());
        productionCountries = in.readArrayList(String.class.getClassLoader());
        seriesId = in.readString();
        seriesTitle = in.readString();
        seasonId = in.readString();
        title = in.readString();
        // The class loader passed in lets readArrayList recreate the VodVariantEntity elements
        // that writeList stored through their CREATOR.
        variants = in.readArrayList(VodVariantEntity.class.getClassLoader());
        previewVariants = in.readArrayList(VodVariantEntity.class.getClassLoader());
        isPortrait = CloneUtils.byteToBoolean(in.readByte());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are part of the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout. A new field must be added at the same position in
        // the Parcel constructor, or every later value shifts.
        dest.writeString(id);
        dest.writeList(pictures);
        dest.writeValue(seasonNumber);
        dest.writeValue(episodeNumber);
        dest.writeString(description);
        dest.writeString(releaseYear);
        dest.writeLong(duration);
        dest.writeList(genres);
        dest.writeList(genreTypes);
        dest.writeList(productionCountries);
        dest.writeString(seriesId);
        dest.writeString(seriesTitle);
        dest.writeString(seasonId);
        dest.writeString(title);
        dest.writeList(variants);
        dest.writeList(previewVariants);
        dest.writeByte(CloneUtils.booleanToByte(isPortrait));
    }
}
