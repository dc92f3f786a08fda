package tv.caldelio.threeready.api.vod.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tv.caldelio.threeready.api.tv.model.CompleteSeries;
import tv.caldelio.threeready.api.tv.model.Season;

/**
 * Series with all episodes loaded; tracks one current episode by id lookup across seasons.
 */
public interface CompleteVodSeries<TVodItem extends VodItem> extends VodSeries, CompleteSeries<TVodItem> {

    /**
     * An interface field is static, so this one reference is shared by every complete series
     * instance, not held per series.
     */
    AtomicReference<Object> currentEpisode = new AtomicReference<>();

    default TVodItem getCurrentEpisode() {
        return (TVodItem) currentEpisode.get();
    }

    /**
     * Scans seasons in order and keeps the first episode whose id matches; with no seasons or no
     * match the current episode becomes null.
     */
    default void setCurrentEpisode(String id) {
        List<? extends Season> seasons = getSeasons();
        if (seasons != null) {
            for (Season season : seasons) {
                for (VodItem episode : (List<VodItem>) season.getEpisodes()) {
                    if (episode.getId().equals(id)) {
                        currentEpisode.set(episode);
                        return;
                    }
                }
            }
        }

        currentEpisode.set(null);
    }
}
