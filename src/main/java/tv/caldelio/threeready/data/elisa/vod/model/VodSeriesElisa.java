/*
 * Series model with two sources of data: the content object Gson reads from the Series key, and
 * the fields inherited from a category entry. Each getter uses content when it is present and
 * otherwise falls back to the inherited value. The language getters turn codes into translated,
 * comma-joined text, genres drop program-type entries, and pictures are marked as series-level.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.data.elisa.generic.model.GenresElisa;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;
import tv.caldelio.threeready.data.elisa.home.model.SeriesContent;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;
import tv.caldelio.threeready.data.elisa.tv.model.Href;

/**
 * Model to interact with the series details of the elisa backend.
 */
public class VodSeriesElisa extends VodBaseElisa implements VodSeries {

    /**
     * Stays null unless Gson reads a Series object into it; once set, every getter below switches
     * to its values.
     */
    @SerializedName("Series")
    SeriesContent content;

    public VodSeriesElisa() {
    }

    public VodSeriesElisa(CategoryContent seriesBase) {
        super(seriesBase);
    }

    @Override
    public boolean isNew() {
        // Compared in milliseconds against a 14-day window: a first availability 3 days ago is
        // above now minus 14 days, so the series counts as new.
        long now = System.currentTimeMillis();
        if (content != null) {
            return content.getFirstAvailability() > now - TimeUnit.DAYS.toMillis(14);
        }
        return availability > now - TimeUnit.DAYS.toMillis(14);
    }

    @Override
    public boolean hasNewEpisode() {
        // The same 14-day window, applied to the latest episode's availability instead of the
        // series' first availability.
        long now = System.currentTimeMillis();
        if (content != null) {
            return content.getLatestEpisodeAvailability() > now - TimeUnit.DAYS.toMillis(14);
        }
        return latestEpisodeAvailability > now - TimeUnit.DAYS.toMillis(14);
    }

    @Override
    public String getDescription() {
        return (content != null) ? content.getDescription() : super.getDescription();
    }

    @Override
    public String getReleaseYear() {
        return (content != null) ? content.getReleaseYear() : super.getReleaseYear();
    }

    @Override
    public List<String> getActorsName() {
        return (content != null) ? content.getActorsName() : super.getActorsName();
    }

    @Override
    public List<String> getDirectorsName() {
        return (content != null) ? content.getDirectorsName() : super.getDirectorsName();
    }

    @Override
    public List<String> getProductionCountries() {
        return (content != null) ? content.getProductionCountries() : super.getProductionCountries();
    }

    @Override
    public Integer getResultCount() {
        return (content != null) ? content.getResultCount() : super.getResultCount();
    }

    @Override
    public String getTranslatedAudioLanguages(Translator translator) {
        // When content is present, its language list is used even if it is empty, with no fallback
        // to the inherited list.
        Collection<String> audioTitles = content != null ? content.getLanguages() : languages;
        if (audioTitles == null || audioTitles.isEmpty()) {
            // No languages gives an empty string, without even the label.
            return "";
        }

        List<String> result = new ArrayList<>();
        for (String item : audioTitles) {
            // Each code is looked up under LANGUAGE_ plus its upper-cased form, with the raw code
            // as the second argument; for example, codes fi and en give keys LANGUAGE_FI and
            // LANGUAGE_EN, whose texts are joined with a comma and a space and then prefixed with
            // the DETAIL_AUDIO_LANGUAGE text.
            result.add(translator.get("LANGUAGE_".concat(item.toUpperCase()), item));
        }
        String titles = TextUtils.join(", ", result);

        return translator.get("DETAIL_AUDIO_LANGUAGE") + " " + titles;
    }

    @Override
    public String getTranslatedSubtitleLanguages(Translator translator) {
        Collection<String> subtitles = content != null ? content.getSubtitles() : this.subtitles;
        if (subtitles == null || subtitles.isEmpty()) {
            // Unlike audio, an empty or missing subtitle list still yields the label, followed by
            // the SUBTITLES_NONE text.
            return translator.get("DETAIL_SUBTITLES") + " " + translator.get("SUBTITLES_NONE");
        }

        List<String> result = new ArrayList<>();
        for (String item : subtitles) {
            result.add(translator.get("LANGUAGE_".concat(item.toUpperCase()), item));
        }
        String titles = TextUtils.join(", ", result);
        return translator.get("DETAIL_SUBTITLES") + " " + titles;
    }

    @Override
    public List<String> getGenres() {
        if (content != null) {
            List<String> result = new ArrayList();
            if (content.getGenreList() != null) {
                for (GenresElisa genre : content.getGenreList()) {
                    // A genre with a null href is kept as a genre.
                    if (genre.getHref() == null || !genre.getHref().contains(Href.ProgType.key)) {
                        result.add(genre.getName());
                    }
                }
            }
            return result;
        }
        return super.getGenres();
    }

    @Override
    public String getId() {
        if (content != null) {
            // In both sources the series id takes precedence, so the plain id is used only when
            // the series id is null.
            return content.getSeriesId()!= null ? content.getSeriesId() : content.getId();
        }
        return super.getSeriesId() != null ? super.getSeriesId() : super.getId();
    }

    @Override
    public String getTitle() {
        return (content != null) ? content.getTitle() : super.getTitle();
    }

    @Override
    public List<Picture> getPictures() {
        if (content != null) {
            List<Picture> result = new ArrayList();
            if (content.getImages() != null) {
                for (PictureElisa pic : content.getImages()) {
                    // This sets the flag on the picture objects held by content, so it stays on
                    // those instances after this call.
                    pic.setSeriesLevel(true);
                    result.add(pic);
                }
            }
            return result;
        }
        return super.getPictures();
    }
}
