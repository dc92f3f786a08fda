/*
 * Playback meta information for live viewing, holding the channel and the broadcast, either of
 * which may be null.
 */
package tv.caldelio.threeready.playback.generic.model.meta

import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.api.tv.model.TvChannel

data class LivePlaybackMetaInfo(
    @JvmField val channel: TvChannel?,
    @JvmField val broadcast: Broadcast?
) : PlaybackMetaInfo
