/*
 * Picks play-option icons for a TV event. A catchup icon is added when the event has a replay,
 * and, only when the PVR feature is on, a recording icon is added for a recorded event according
 * to whether it is now, past or future. All adds happen synchronously, so a single emission
 * carries the full list.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered play option icon actions from a TvEvent.
 */
@SuppressWarnings("WeakerAccess, RedundantSuppression")
public class PlayOptionsOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<TvEvent> {

    @Override
    void init(TvEvent tvEvent) {
        // Catchup icon
        add(1, R.drawable.ico_catchup, tvEvent.hasReplay());

        if (Components.get(FeatureControl.class).hasPvr()) {
            add(2, R.drawable.ico_rec_ongoing, tvEvent.isRecorded() && tvEvent.isNow());
            add(2, R.drawable.ico_rec_recorded, tvEvent.isRecorded() && tvEvent.isPast());
            add(2, R.drawable.ico_rec_scheduled, tvEvent.isRecorded() && tvEvent.isFuture());
        }
    }
}
