package tv.caldelio.threeready.playback.generic.model.meta

import java.io.Serializable

/**
 * Interface used as a tag to indicate specific types of meta information for playbacks.
 */
interface PlaybackMetaInfo : Serializable
