package tv.caldelio.threeready.api.tv.model;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.ContentItem;

/**
 * Interface for a TV series season with associated events or episodes
 *
 */
public interface Season<TContentItem extends ContentItem> {

    /**
     * Season number of the series
     */
    Integer getSeasonNumber();

    /**
     * CompleteSeries and CompleteTvSeries index into this list and check isEmpty, so it should not
     * be null.
     */
    List<TContentItem> getEpisodes();

    /**
     * The type of a season.
     */
    SeasonType getSeasonType();

    /**
     * Season types.
     */
    enum SeasonType {
        /**
         * Normal season part of an series.
         */
        NORMAL,

        /**
         * A virtual season for the intro materials like trailers.
         */
        TRAILER,
    }
}
