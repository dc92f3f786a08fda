package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;

/**
 * Handles the vod lock icon for VODs which are neither entitled nor subscribed.
 */
public class VodEpisodeLockIconTypeHandler extends BaseOrderedIconsTypeHandler<VodItem> {

    @Override
    void init(VodItem vod) {
        // The lock shows only when the VOD is neither entitled nor subscribed.
        add(1, R.drawable.ico_lock, (!vod.isEntitled() && !vod.isSubscribed()));
    }

}
