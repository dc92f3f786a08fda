/*
 * Replaces the parent's icons for episodes. init does not call super, so no recording icons
 * appear; catchup and lock both use priority 1 and sort in the order added, catchup first.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered list icon actions from a Broadcast.
 */
@SuppressWarnings("WeakerAccess, RedundantSuppression")
public class TvEpisodeOrderedIconsTypeHandler extends TvBaseOrderedIconsTypeHandler {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.view.ordered.icons.TvEpisodeOrderedIconsTypeHandler";

    @Override
    void init(Broadcast event) {
        // Catchup icon
        add(1, R.drawable.ico_catchup, event.canReplay());
        
        add(1, R.drawable.ico_lock, !event.isSubscribed());
    }
}
