package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered detail icon actions from a broadcast.
 */
public class ProgramSingleOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<Broadcast> {

    @Override
    void init(Broadcast event) {
        // Catchup icon
        add(1, R.drawable.ico_catchup, event.canReplay());
    }
}
