package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered detail icon actions from a VOD item.
 */
public class VodSeriesDetailsOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<VodItem>  {

    @Override
    void init(VodItem vodItem) {
        // The same resolution icons, here at priority 1 with no favorite heart.
        add(1, R.drawable.ic_4k, vodItem.is4K());
        add(1, R.drawable.ic_8k, vodItem.is8K());
    }
}
