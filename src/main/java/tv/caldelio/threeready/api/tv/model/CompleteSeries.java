/*
 * Defines a series as a list of seasons and finds its first episode from them.
 */
package tv.caldelio.threeready.api.tv.model;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.ContentItem;

/**
 * Interface for a single series with associated season entries.
 *
 */
public interface CompleteSeries<TItem extends ContentItem> extends Series {

    <TSeason extends Season<TItem>> List<TSeason> getSeasons();

    /**
     * Returns the first item of the first season, or null when there are no seasons or that season
     * has no episodes.
     */
    default TItem getFirstEpisode() {
        if (getSeasons().isEmpty()) {
            return null;
        }

        if (getSeasons().get(0).getEpisodes().isEmpty()) {
            return null;
        }

        return getSeasons().get(0).getEpisodes().get(0);
    }

}
