package tv.caldelio.threeready.api.generic.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.vod.model.VodEpisode;

/**
 * Represents a content item item.
 * Could be EPG program, VOD episode, VOD trailer...
 */
public interface ContentItem extends BaseContentItem {
    /**
     * Only the number itself is formatted; the localized prefix is prepended separately.
     */
    String SEASON_EPISODE_NUMBER_FORMAT = "%1$d";

    /**
     * @return The duration of the item.
     */
    long getDuration();

    /**
     * @return The descritpion of the item.
     */
    String getDescription();

    /**
     * @return The number of the season or null or 0 if not defined.
     */
    Integer getSeasonNumber();

    /**
     * @return The id of the season or null if not defined.
     */
    String getSeasonId();

    /**
     * @return The number of the episode or null if not defined.
     */
    Integer getEpisodeNumber();

    /**
     * @return True if the items can be displayed on a portrait background.
     */
    boolean isPortrait();

    /**
     * @return Id of the series item is belongs to, or null.
     */
    String getSeriesId();

    /**
     * @return Title of the series item is belongs to, or null.
     */
    String getSeriesTitle();

    /**
     * @return The genres of the entry.
     */
    List<String> getGenres();

    /**
     * @return The genre type of the entry.
     */
    List<String> getGenreTypes();

    /**
     * @return The production country of the entry.
     */
    List<String> getProductionCountries();

    /**
     * @return The release year of the entry.
     */
    String getReleaseYear();

    /**
     * @return The directors name of the entry.
     */
    default List<String> getDirectorsName() {
        return null;
    }

    /**
     * @return The actors name of the entry.
     */
    default List<String> getActorsName() {
        return null;
    }

    /**
     * @param translator translator instance for the translated text.
     *
     * @return translated audio languages of the entry. e.g. AUS,ENG,DE
     */
    default String getTranslatedAudioLanguages(Translator translator){
        return null;
    }

    /**
     * @param translator translator instance for the translated text.
     *
     * @return translated subtitle languages of the entry. e.g. AUS,ENG,DE
     */
    default String getTranslatedSubtitleLanguages(Translator translator){
        return null;
    }

    /**
     * Check if the content item is episode or not.
     * @return True if the current item is episode or false otherwise.
     */
    default boolean isEpisode() {
        // Any non-empty series id marks an episode, even with no season or episode number.
        return !TextUtils.isEmpty(getSeriesId());
    }

    /**
     * Check if the content item has episode number or not.
     * @return True, if it has an episode number otherwise false.
     */
    default boolean hasEpisodeNumber() {
        return getEpisodeNumber() != null;
    }

    /**
     * Check if the content item has season number or not.
     * @return True, if it has a season number otherwise false.
     */
    default boolean hasSeasonNumber() {
        // A season number of 0 counts as undefined, like null, so "season 0" is never shown.
        return getSeasonNumber() != null && getSeasonNumber() != 0;
    }

    /**
     * Get season and episode number as one string.
     * @param translator Translator service for the translated text.
     * @param splitter Text to use if season number is set.
     */
    default String getSeasonEpisodeText(Translator translator, String splitter) {
        // Fetched even when no season number is set, so the translator is always called once.
        String seasonPrefix = translator.get("HOVER_SEASON");

        StringBuilder seasonEpisodeText = new StringBuilder();
        if (hasSeasonNumber()) {
            seasonEpisodeText.append(seasonPrefix)
                    .append(String.format(
                            Locale.getDefault(),
                            SEASON_EPISODE_NUMBER_FORMAT,
                            getSeasonNumber()));

            // Once the season prefix is written, the caller's splitter is replaced by a space so
            // the episode part is separated from it, e.g. season 2, episode 5 gives prefix+"2"+"
            // "+prefix+"5".
            splitter = " ";
        }
        seasonEpisodeText.append(getEpisodeText(translator, splitter));

        return seasonEpisodeText.toString();
    }

    /**
     * Get episode number as string.
     * @param translator Translator service for the translated text.
     * @param splitter Text to use if episode number is set.
     */
    default String getEpisodeText(Translator translator, String splitter) {
        String episodePrefix = translator.get("HOVER_EPISODE");

        StringBuilder episodeText = new StringBuilder();
        // With no episode number the result is empty and the splitter is not written.
        if (hasEpisodeNumber()) {
            episodeText.append(splitter)
                    .append(episodePrefix)
                    .append(String.format(Locale.getDefault(), SEASON_EPISODE_NUMBER_FORMAT, getEpisodeNumber()));
        }

        return episodeText.toString();
    }

    /**
     * Get season, episode number and the given title as one string.
     * @param translator Translator service for translated text.
     * @param title The title to append; returned as it is for trailers.
     * @param separator Text to put between the episode info and the title.
     */
    default String getTitleWithSeasonEpisode(Translator translator, String title, String separator) {
        if (isTrailer()) {
            return title;
        }
        return createTitleWithSeasonAndEpisode(translator, title, separator, false);
    }

    /**
     * Get episode number and the given title as one string.
     * @param translator Translator service for translated text.
     * @param title The title to append; returned as it is for trailers.
     * @param separator Text to put between the episode info and the title.
     */
    default String getTitleWithEpisode(Translator translator, String title, String separator) {
        if (isTrailer()) {
            return title;
        }
        return createTitleWithSeasonAndEpisode(translator, title, separator, true);
    }

    /**
     * Format episode information followed by the title.
     */
    default String createTitleWithSeasonAndEpisode(Translator translator, String title, String separator, boolean onlyEpisode) {
        // Callers pass an empty splitter, so episode-only text has no leading separator.
        StringBuilder episodeInfo = new StringBuilder();
        if (onlyEpisode) {
            episodeInfo.append(getEpisodeText(translator, ""));
        } else {
            episodeInfo.append(getSeasonEpisodeText(translator, ""));
        }

        if (!TextUtils.isEmpty(title)) {
            // The separator goes in only when both episode info and a title exist, so a missing
            // part leaves no dangling separator.
            if (episodeInfo.length() > 0) {
                episodeInfo.append(separator);
            }

            episodeInfo.append(title);
        }

        return episodeInfo.toString();
    }

    /**
     * @return True if the current entry is episode trailer.
     */
    default boolean isTrailer() {
        // Only VodEpisode previews count as trailers; other content types are never trailers here.
        return this instanceof VodEpisode
                && ((VodEpisode) this).isPreview();
    }

    /**
     * Will be displayed on search result content item's image, not all item has.
     */
    default Integer getResultCount() {
        return 0;
    }
}
