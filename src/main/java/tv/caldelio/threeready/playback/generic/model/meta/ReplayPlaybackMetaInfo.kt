/*
 * Meta information for replay playback, carrying only the possibly null broadcast.
 */
package tv.caldelio.threeready.playback.generic.model.meta

import tv.caldelio.threeready.api.tv.model.Broadcast

data class ReplayPlaybackMetaInfo(
    @JvmField val broadcast: Broadcast?
) : PlaybackMetaInfo
