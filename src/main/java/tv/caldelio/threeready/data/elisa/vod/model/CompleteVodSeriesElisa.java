/*
 * Holds a series' full details: the season list Gson fills through a flattened path, plus a lazily
 * built list of every episode across all seasons. getEpisodes joins each season's episodes in
 * season-list order and keeps that list until resetCachedEpisodes clears it.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;

/**
 * Model to interact with the series details of the elisa backend.
 */
public class CompleteVodSeriesElisa extends VodSeriesElisa implements CompleteVodSeries<VodEpisodeElisa> {

    @Flatten("Series::ChildSeriesCollection::Series")
    private List<VodSeasonElisa> seasons = new ArrayList<>();

    /**
     * All episodes of the series, cached.
     */
    private List<VodEpisodeElisa> episodes = null;


    @Override
    public <TSeason extends Season<VodEpisodeElisa>> List<TSeason> getSeasons() {
        return seasons != null ? (List<TSeason>) seasons  : Collections.EMPTY_LIST;
    }

    /**
     * Call this after the seasons or their episode lists change, because getEpisodes otherwise
     * keeps returning the list it built earlier.
     */
    public void resetCachedEpisodes() {
        episodes = null;
    }

    public List<VodEpisodeElisa> getEpisodes() {
        if (episodes != null) {
            return episodes;
        }

        episodes =  new ArrayList<>();
        if (seasons != null) {
            for (VodSeasonElisa season : seasons) {
                episodes.addAll(season.getEpisodes());
            }
        }

        return episodes;
    }
}
