/*
 * Builds broadcast icons that subclasses can reuse. A catchup icon goes in at priority 1 when the
 * broadcast can be replayed, and, with the PVR feature on, a recording icon goes in at priority 3
 * according to its timing. A subclass heart at priority 2 therefore sorts between them.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered detail icon actions from a broadcast.
 */
public class TvBaseOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<Broadcast> {

    @Override
    void init(Broadcast broadcast) {
        // Catchup icon
        add(1, R.drawable.ico_catchup, broadcast.canReplay());

        if (Components.get(FeatureControl.class).hasPvr()) {
            add(3, R.drawable.ico_rec_ongoing, broadcast.isRecorded() && broadcast.isNow());
            add(3, R.drawable.ico_rec_recorded, broadcast.isRecorded() && broadcast.isPast());
            add(3, R.drawable.ico_rec_scheduled, broadcast.isRecorded() && broadcast.isFuture());
        }
    }
}
