/*
 * Chooses channel icons: a lock at priority 1 when the channel is not entitled, and a heart at
 * priority 2 when it is a favorite.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.ui.R;

/**
 * Class to handle channel icons.
 *
 */
public class ChannelOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<TvChannel> {
    @Override
    void init(TvChannel tvChannel) {
        add(1, R.drawable.ico_lock, !tvChannel.isEntitled());
        add(2, R.drawable.ico_heart, tvChannel.isFavorite());
    }
}
