/*
 * Carries the same VOD item and variant pair as its parent; its own type is what lets code tell a
 * trailer start from a regular VOD start.
 */
package tv.caldelio.threeready.playback.generic.model.option;

import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Class representing the VOD trailer start playback parameters.
 *
 */
public class VodTrailerStartPlaybackParams extends VodStartPlaybackParams {

    public VodTrailerStartPlaybackParams(VodItem vodItem, VodVariant vodVariant) {
        super(vodItem, vodVariant);
    }
}
