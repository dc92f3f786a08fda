/*
 * Pairs a VOD item with one chosen variant, the two values a VOD playback start carries. Both are
 * set once in the constructor and returned unchanged by the getters, with no null checks.
 */
package tv.caldelio.threeready.playback.generic.model.option;

import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Start playback params containing the data for VOD playback.
 *
 */
public class VodStartPlaybackParams implements StartPlaybackParams {

    private final VodItem vodItem;
    private final VodVariant vodVariant;

    public VodStartPlaybackParams(VodItem vodItem, VodVariant vodVariant) {
        this.vodItem = vodItem;
        this.vodVariant = vodVariant;
    }

    public VodItem getVodItem() {
        return vodItem;
    }

    public VodVariant getVodVariant() {
        return vodVariant;
    }
}
