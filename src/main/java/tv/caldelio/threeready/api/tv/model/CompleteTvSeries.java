package tv.caldelio.threeready.api.tv.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.EpgSettings;

/**
 * Interface representing a TV series that supports set of episodes.
 */
public interface CompleteTvSeries<TBroadcast extends Broadcast> extends TvSeries, CompleteSeries<TBroadcast> {

    /**
     * Internal storage of the current active episode of each series, kept while the series lives.
     */
    Map<CompleteTvSeries<?>, Object> currentEpisodes = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Get the current selected episode.
     */
    @SuppressWarnings("unchecked")
    default TBroadcast getCurrentEpisode() {
        return (TBroadcast) currentEpisodes.get(this);
    }

    /**
     * Set the episode based on its id.
     */
    @SuppressWarnings("unchecked")
    default void setCurrentEpisode(String id, Broadcast firstBroadcast) {
        // Ends with the current episode set to null when seasons are null, no id matches, or the
        // first broadcast starts beyond the EPG future visibility.
        List<? extends Season<?>> seasons = getSeasons();
        if (seasons != null) {
            for (Season<?> season : seasons) {
                for (TBroadcast episode : (List<TBroadcast>) season.getEpisodes()) {
                    // Throws if an episode has a null id.
                    if (episode.getId().equals(id)) {
                        // Only select the episode when there is no broadcast
                        // or the broadcast starts within the EPG future visibility.
                        if (firstBroadcast == null
                                || (firstBroadcast != null && firstBroadcast.getStart() <
                                System.currentTimeMillis() + Components.get(EpgSettings.class).getFutureVisibility())) {
                            currentEpisodes.put(this, episode);
                            return;
                        }
                    }
                }
            }
        }

        currentEpisodes.put(this, null);
    }

    /**
     * Copies the channel pictures of the first episode of the first season onto the given item
     * before storing it; with no seasons or episodes the item is stored unchanged.
     */
    default void setCurrentEpisode(Broadcast item) {
        List<? extends Season<?>> seasons = getSeasons();
        if (seasons != null && !seasons.isEmpty() && !seasons.get(0).getEpisodes().isEmpty()) {
            // The channel image is taken from the first episode.
            Broadcast series = (Broadcast) seasons.get(0).getEpisodes().get(0);
            // This changes the passed item, and throws if the item is null while episodes exist.
            item.setChannelPictures(series.getChannelPictures());
        }

        currentEpisodes.put(this, item);
    }
}
