/*
 * Extends a TV series with its seasons, flattened from the series' child collection, and offers
 * all episodes across them. getSeasons returns the stored list, unchecked-cast to the caller's
 * season type, or an empty list. getEpisodes joins each season's episodes in season order and
 * caches the result, so later changes to the seasons are not seen.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.Season;

/**
 * CompleteTV series which hold also the information of the seasons and episodes.
 *
 */
public class CompleteTvSeriesElisa extends TvSeriesElisa implements CompleteTvSeries<TvEpisodeElisa> {

    // The season's are children of the series
    @Flatten("Series::ChildSeriesCollection::Series")
    private List<TvSeasonElisa> seasons;

    private List<TvEpisodeElisa> episodes = null;

    @SuppressWarnings("unchecked")
    @Override
    public <TSeason extends Season<TvEpisodeElisa>> List<TSeason> getSeasons() {
        return seasons == null ? Collections.emptyList() : (List<TSeason>) (List) seasons;
    }

    public List<TvEpisodeElisa> getEpisodes() {
        if (episodes != null) {
            return episodes;
        }

        episodes = new ArrayList<>();

        if (seasons != null) {
            for (TvSeasonElisa season : seasons) {
                episodes.addAll(season.getEpisodes());
            }
        }

        return episodes;
    }
}
