/*
 * Meta information for VOD playback, wrapping a possibly null video item.
 */
package tv.caldelio.threeready.playback.generic.model.meta

import tv.caldelio.threeready.api.vod.model.VodItem

data class VodPlaybackMetaInfo(
    @JvmField val vodItem: VodItem?
) : PlaybackMetaInfo
