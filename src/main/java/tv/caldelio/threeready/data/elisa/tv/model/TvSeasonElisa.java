/*
 * Season model filled by Gson: the season number comes from Ordinal, and the raw title entries are
 * flattened from Titles::Title. Episodes are built from those entries on the first getEpisodes
 * call, sorted, and then cached.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.data.elisa.home.model.TitleContent;

/**
 * Series Season object contains all series episodes associated with a Series Season.
 * Implements {@link Season} contract interface.
 */

public class TvSeasonElisa implements Season<TvEpisodeElisa> {

    @SerializedName("Ordinal")
    private Integer seasonNumber;

    @Flatten("Titles::Title")
    private final List<TitleContent> titleContents = new ArrayList<>();

    private List<TvEpisodeElisa> episodes = null;

    @Override
    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    @Override
    public SeasonType getSeasonType() {
        return SeasonType.NORMAL;
    }

    @Override
    public List<TvEpisodeElisa> getEpisodes() {
        // After the first call the same cached list is returned, so later changes to titleContents
        // are not reflected and callers that modify the list change the cache.
        if (episodes != null) {
            return episodes;
        }

        //set episodes
        episodes = new ArrayList<>();
        for (TitleContent titleContent : titleContents) {
            episodes.add(new TvEpisodeElisa(titleContent));
        }

        //order episodes ascending by episode number
        Collections.sort(episodes, (lhs, rhs) -> {
            // A missing episode number sorts as 0, ahead of episode 1. Numbers 3, null and 1 end
            // up as null, 1, 3, and the stable sort keeps equal numbers in title order.
            int lhsEpisodeNumber = lhs.getEpisodeNumber() == null ? 0 : lhs.getEpisodeNumber();
            int rhsEpisodeNumber = rhs.getEpisodeNumber() == null ? 0 : rhs.getEpisodeNumber();
            return lhsEpisodeNumber - rhsEpisodeNumber;
        });

        return episodes;
    }

}
