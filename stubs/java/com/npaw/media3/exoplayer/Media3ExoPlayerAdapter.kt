// Replaces part of the analytics/CDN-balancer SDK: the Media3 player adapter.
package com.npaw.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.npaw.analytics.video.PlayerAdapter
import com.npaw.shared.core.params.Param

/**
 * Listens to a Media3 player (on its application thread) and turns its changes into view events:
 * buffering before the first frame starts the view, the first ready-and-playing joins it, later
 * buffering is a rebuffer, a seek discontinuity opens a seek that the next ready closes, ended
 * or an error stops it.
 */
class Media3ExoPlayerAdapter(context: Context, private val player: Player) : PlayerAdapter(), Player.Listener {

    @Volatile
    private var currentResource: String? = null

    init {
        player.addListener(this)
        updateResource()
    }

    override val resource: String?
        get() = currentResource

    private fun updateResource() {
        currentResource = player.currentMediaItem?.localConfiguration?.uri?.toString() ?: currentResource
    }

    override fun onMediaItemTransition(mediaItem: androidx.media3.common.MediaItem?, reason: Int) {
        if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) fireStop()
        updateResource()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        updateResource()
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                if (!flagsState.isStarted && player.playWhenReady) fireStart()
                else if (flagsState.isJoined) fireBufferBegin()
            }
            Player.STATE_READY -> {
                if (!flagsState.isStarted && player.playWhenReady) fireStart()
                if (flagsState.isJoined) {
                    fireSeekEnd()
                    fireBufferEnd()
                } else if (player.isPlaying) {
                    fireJoin()
                }
            }
            Player.STATE_ENDED -> fireStop()
            else -> {}
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            if (!flagsState.isStarted) fireStart()
            if (!flagsState.isJoined) fireJoin() else fireResume()
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (!playWhenReady) firePause()
        else if (!flagsState.isStarted && player.playbackState != Player.STATE_IDLE) fireStart()
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) fireSeekBegin()
    }

    override fun onPlayerError(error: PlaybackException) {
        fireError(error.errorCodeName, error.message)
        fireStop()
    }

    @Param(key = "playhead")
    fun getPlayhead(): Double = player.currentPosition / 1000.0

    @Param(key = "mediaDuration")
    fun getMediaDuration(): Double? = player.duration.takeIf { it != C.TIME_UNSET }?.let { it / 1000.0 }

    @Param(key = "playrate")
    fun getPlayrate(): Float = if (flagsState.isPaused) 0f else player.playbackParameters.speed

    @Param(key = "live")
    fun getIsLive(): Boolean = player.isCurrentMediaItemLive

    @Param(key = "bitrate")
    fun getBitrate(): Int? = (player as? ExoPlayer)?.videoFormat?.bitrate?.takeIf { it > 0 }

    @Param(key = "rendition")
    fun getRendition(): String? = (player as? ExoPlayer)?.videoFormat?.let { "${it.width}x${it.height}" }

    @Param(key = "player")
    fun getPlayerName(): String = "Media3"

    @Param(key = "playerVersion")
    fun getPlayerVersion(): String = MediaLibraryInfo.VERSION

    /** Callable from any thread: the player takes its listeners only on its application thread. */
    override fun destroy() {
        val looper = player.applicationLooper
        if (Looper.myLooper() == looper) player.removeListener(this)
        else Handler(looper).post { player.removeListener(this) }
        super.destroy()
    }
}
