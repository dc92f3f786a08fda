package tv.caldelio.threeready.data.elisa.vod.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.data.elisa.home.model.TitleContent;

/**
 * Model to interact with the VOD season.
 */
public class VodSeasonElisa implements Season<VodEpisodeElisa> {

    /**
     * Boxed, so a missing ordinal stays null; trailer seasons use -1.
     */
    @SerializedName("Ordinal")
    private Integer seasonNumber;

    @Flatten("Titles::Title")
    private final List<TitleContent> titleContents = new ArrayList<>();

    private List<VodEpisodeElisa> episodes = null;
    private SeasonType seasonType = SeasonType.NORMAL;

    @Override
    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    /**
     * Built and sorted on first call, then cached; a list set through setTrailerEpisodes is
     * returned as is, unsorted.
     */
    @Override
    public List<VodEpisodeElisa> getEpisodes() {
        if (episodes != null) {
            return episodes;
        }

        episodes = new ArrayList<>();
        for (TitleContent titleContent : titleContents) {
            episodes.add(new VodEpisodeElisa(titleContent));
        }

        // Sort by episode number, missing numbers count as 0.
        Collections.sort(episodes, (o1, o2) -> {
            int episodeNumber1 = o1.getEpisodeNumber() == null ? 0 : o1.getEpisodeNumber();
            int episodeNumber2 = o2.getEpisodeNumber() == null ? 0 : o2.getEpisodeNumber();

            // Subtraction is safe only while episode numbers stay far from the int limits.
            return episodeNumber1 - episodeNumber2;
        });

        return episodes;
    }

    @Override
    public SeasonType getSeasonType() {
        return seasonType;
    }

    public void setSeasonType(SeasonType seasonType) {
        this.seasonType = seasonType;
    }

    /**
     * Set the season card as trailer season card and
     * set the trailer episode card list.
     * @param episodes List of episodes of the trailer season card.
     */
    public void setTrailerEpisodes(List<VodEpisodeElisa> episodes) {
        // -1 keeps the trailer season apart from real ordinals; the list passed in is kept, not
        // copied.
        seasonNumber = -1;
        seasonType = SeasonType.TRAILER;
        this.episodes = episodes;
    }
}
