package tv.caldelio.threeready.data.elisa.vod.model;

import tv.caldelio.threeready.api.vod.model.VodEpisode;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;

/**
 * Model to interact with the series details of the elisa backend.
 */
public class VodEpisodeElisa extends VodItemElisa implements VodEpisode {

    public VodEpisodeElisa(CategoryContent content) {
        super(content);
    }

    /**
     * Adds nothing beyond the parent behaviour; it only binds it to the VodEpisode contract.
     */
    @Override
    public boolean isPreview() {
        return super.isPreview();
    }
}
