/*
 * Shows a single lock icon for a broadcast the user is not subscribed to; otherwise add still
 * emits, with an empty list, and the container hides.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered list icon actions from a Broadcast.
 */
public class TvEpisodeLockIconTypeHandler extends BaseOrderedIconsTypeHandler<Broadcast> {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.view.ordered.icons.TvEpisodeLockIconTypeHandler";

    @Override
    void init(Broadcast event) {
        add(1, R.drawable.ico_lock, !event.isSubscribed());
    }
}
