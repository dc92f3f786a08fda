package tv.caldelio.threeready.data.elisa.tv.model;

import tv.caldelio.threeready.api.tv.model.TvMovie;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;

/**
 * TV Movie implementation.
 *
 */

public class TvMovieElisa extends BroadcastElisa implements TvMovie {

    /**
     * Movie built from category content; all fields come from the base.
     */
    public TvMovieElisa(CategoryContent categoryContent) {
        super(categoryContent);
    }

    public TvMovieElisa(BroadcastElisa broadcastElisa) {
        super(broadcastElisa);
    }

    // Other TV Movie properties can be retrieved from the base object.
}
