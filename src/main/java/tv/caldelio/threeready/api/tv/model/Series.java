package tv.caldelio.threeready.api.tv.model;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.ContentItem;

/**
 * Series item for TV episode
 *
 */
public interface Series extends ContentItem {

    @Override
    String getReleaseYear();

    @Override
    String getDescription();

    @Override
    List<String> getGenres();

    /**
     * Indicates whether this series contains episodes that have not yet been viewed
     */
    default boolean isNew() {
        // All these flags default to false; implementations override only the ones they support.
        return false;
    }

    /**
     * Indicates whether this series contains episodes with multiple languages
     */
    default boolean hasMultipleLanguages() {
        return false;
    }

    /**
     * Indicates whether this series contains episodes with subtitles
     */
    default boolean hasSubtitles() {
        return false;
    }

    /**
     * Indicates whether this series has new episodes
     */
    default boolean hasNewEpisode(){ return false; }

}
