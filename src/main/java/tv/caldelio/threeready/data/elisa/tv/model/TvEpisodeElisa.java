package tv.caldelio.threeready.data.elisa.tv.model;

import tv.caldelio.threeready.api.tv.model.TvEpisode;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;

/**
 * Series Episode implementation to provide Episodes of TV Series.
 * Contract interface is {@link tv.caldelio.threeready.api.tv.model.TvEpisode}.
 */
public class TvEpisodeElisa extends BroadcastElisa implements TvEpisode {

    /**
     * Episode built from category content; all fields come from the BroadcastElisa base.
     */
    public TvEpisodeElisa(CategoryContent categoryContent) {
        super(categoryContent);
    }

    public TvEpisodeElisa(BroadcastElisa broadcastElisa) {
        super(broadcastElisa);
    }

    // Other TV Episode properties can be retrieved from the base object.

}
