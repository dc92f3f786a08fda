/*
 * Lets a complete video series remember its current episode. The episode is kept in a shared weak
 * map keyed by the series, so the entry disappears once the series is collected.
 */
package tv.caldelio.threeready.api.vod.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import tv.caldelio.threeready.api.tv.model.CompleteSeries;
import tv.caldelio.threeready.api.tv.model.Season;

public interface CompleteVodSeries<TVodItem extends VodItem> extends VodSeries, CompleteSeries<TVodItem> {

    /**
     * An interface field is static, so the current episode is kept per series instance in this
     * map, while the series lives.
     */
    Map<CompleteVodSeries<?>, Object> currentEpisodes = Collections.synchronizedMap(new WeakHashMap<>());

    default TVodItem getCurrentEpisode() {
        // The lookup uses the series' equals and hashCode, so equal series share one current
        // episode. The cast is unchecked, and the result is null when nothing was set.
        return (TVodItem) currentEpisodes.get(this);
    }

    default void setCurrentEpisode(String id) {
        List<? extends Season> seasons = getSeasons();
        if (seasons != null) {
            for (Season season : seasons) {
                for (VodItem episode : (List<VodItem>) season.getEpisodes()) {
                    // Seasons are searched in order and the first episode with this id wins; a
                    // null id matches none.
                    if (episode.getId().equals(id)) {
                        currentEpisodes.put(this, episode);
                        return;
                    }
                }
            }
        }

        // A miss clears the entry to null instead of keeping the previous episode.
        currentEpisodes.put(this, null);
    }
}
