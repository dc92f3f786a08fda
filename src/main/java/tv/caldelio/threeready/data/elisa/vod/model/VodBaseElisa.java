package tv.caldelio.threeready.data.elisa.vod.model;

import java.util.List;

import tv.caldelio.threeready.data.elisa.generic.model.BaseContent;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;

/**
 * Base model to interact with the vod details api of the elisa backend.
 */
public class VodBaseElisa extends BaseContent {
    /**
     * Helpers containing information from the category content.
     */
    protected long availability;
    /**
     * Copied once from the category content; the constructor with no arguments leaves these at 0
     * and null.
     */
    protected long latestEpisodeAvailability;
    protected List<String> languages;
    protected List<String> subtitles;

    /**
     * Used by Gson, which fills fields directly.
     */
    public VodBaseElisa() {
    }

    protected VodBaseElisa(CategoryContent vod) {
        super(vod);
        availability = vod.getFirstAvailability();
        latestEpisodeAvailability = vod.getLatestEpisodeAvailability();
        languages = vod.getLanguages();
        subtitles = vod.getSubtitles();
    }
}
