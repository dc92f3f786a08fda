/*
 * Series model that uses either a nested SeriesContent, parsed from the "Series" key, or the
 * VodBaseElisa fields filled from a CategoryContent. Each overridden getter prefers seriesContent
 * when it is non-null and otherwise falls back to the inherited data. A series or episode counts
 * as new when its availability falls within the last 14 days of the current clock.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.data.elisa.generic.model.GenresElisa;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;
import tv.caldelio.threeready.data.elisa.home.model.SeriesContent;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodBaseElisa;

public class TvSeriesElisa extends VodBaseElisa implements TvSeries {

    /**
     * Null when the object was built from a CategoryContent or the JSON has no Series node; every
     * overridden getter branches on this field.
     */
    @SerializedName("Series")
    SeriesContent seriesContent;

    public TvSeriesElisa() {
    }

    public TvSeriesElisa(CategoryContent categoryContent) {
        super(categoryContent);
    }

    @Override
    public boolean isNew() {
        long currentTime = System.currentTimeMillis();
        long between14Days = TimeUnit.DAYS.toMillis(14);

        if (seriesContent != null) {
            // Availability is compared in milliseconds against now minus 14 days. An item first
            // available 10 days ago is new; one from 20 days ago is not.
            return seriesContent.getFirstAvailability() > (currentTime - between14Days);
        }

        return availability > (currentTime - between14Days);
    }

    @Override
    public boolean hasNewEpisode() {
        long currentTime = System.currentTimeMillis();
        long between14Days = TimeUnit.DAYS.toMillis(14);

        if (seriesContent != null) {

            // Applies the same 14-day rule to the latest episode's availability instead of the
            // series' first availability.
            return seriesContent.getLatestEpisodeAvailability() > (currentTime - between14Days);
        }

        return latestEpisodeAvailability > (currentTime - between14Days);
    }

    @Override
    public String getDescription() {
        if (seriesContent != null) {
            return seriesContent.getDescription();
        }

        return super.getDescription();
    }

    @Override
    public String getReleaseYear() {
        if (seriesContent!= null) {
            return seriesContent.getReleaseYear();
        }

        return super.getReleaseYear();
    }

    @Override
    public List<String> getGenres() {
        if (seriesContent != null) {
            List<String> genreList = new ArrayList<>();
            if (seriesContent.getGenreList() != null) {
                for (GenresElisa genresElisa : seriesContent.getGenreList()) {
                    // Genres whose href contains the progtypeCS key are left out, and genres with
                    // no href are kept. Without seriesContent the base class result is returned as
                    // is.
                    if (genresElisa.getHref() == null || !genresElisa.getHref().contains(Href.ProgType.key)) {
                        genreList.add(genresElisa.getName());
                    }
                }
            }
            return genreList;
        }

        return super.getGenres();
    }

    @Override
    public String getId() {
        // The lookup order is the nested series id, then the nested id, then the inherited series
        // id, then the inherited id.
        if (seriesContent != null) {
            if (seriesContent.getSeriesId() != null) {
                return seriesContent.getSeriesId();
            }
            return seriesContent.getId();
        }

        if (super.getSeriesId() != null) {
            return super.getSeriesId();
        }

        return super.getId();
    }

    @Override
    public String getTitle() {
        if (seriesContent != null) {
            return seriesContent.getTitle();
        }

        return super.getTitle();
    }

    @Override
    public List<Picture> getPictures() {
        if (seriesContent != null) {
            List <Picture> pictures = new ArrayList<>();
            if (seriesContent.getImages() != null) {
                for (PictureElisa pictureElisa : seriesContent.getImages()) {
                    // Flags each series image as series-level on the shared PictureElisa object
                    // itself, so the flag stays set after the call; a null image list gives an
                    // empty result.
                    pictureElisa.setSeriesLevel(true);
                    pictures.add(pictureElisa);
                }
            }
            return pictures;
        }

        return getSeriesPictures();
    }

    public List<Picture> getSeriesPictures() {
        // Inherited images are added first with their flags untouched, then series images are
        // appended with the series-level flag set on each.
        ArrayList<Picture> seriesPictures = new ArrayList<>();

        if (images != null) {
            seriesPictures.addAll(images);
        }

        if (seriesImages != null) {
            for (PictureElisa pictureElisa : seriesImages) {
                pictureElisa.setSeriesLevel(true);
                seriesPictures.add(pictureElisa);
            }
        }

        return seriesPictures;
    }

    public CategoryContent getContent() {
        // Returns the nested SeriesContent typed as CategoryContent, or null when none was parsed.
        return seriesContent;
    }
}
