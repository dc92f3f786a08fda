/*
 * Shows a cropped preview tile above the seek bar while the user drags it, driven by touch events
 * passed to onMotionEvent. A press or drag resolves the sprite image for the seek bar's thumb time
 * through PlayerThumbnails. It loads the sprite with Glide into thumbnailMatrix and preloads
 * nearby sprites. Loads are throttled by a countdown timer. updateThumbnailImageAndTime then crops
 * the tile for the current position from the stored sprite and positions the container, and
 * onDestroy drops every view reference and cancels the timer.
 */
package tv.caldelio.threeready.ui.thumbnailscrolling

import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType
import tv.caldelio.threeready.playback.generic.PlaybackManager
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.view.SeekBarView

/**
 * Load and show the player seek preview image on timeline scrubbing.
 */
class PlayerThumbnailSeeker(rootView: View, private val playbackManager: PlaybackManager) {

    private var seekBarView: SeekBarView? =
        rootView.findViewById(R.id.player_seek_bar)

    private var thumbnailContainer: LinearLayout? =
        rootView.findViewById(R.id.player_thumbnail_container)
    private var thumbnailImage: ImageView? =
        rootView.findViewById(R.id.player_thumbnail_image)
    private var thumbnailTime: TextView? =
        rootView.findViewById(R.id.player_thumb_time)

    /**
     * Whole sprite from the last successful load; null before the first load and after a failure,
     * which turns throttling off.
     */
    private var thumbnailMatrix: Bitmap? = null

    /**
     * Elapsed-realtime clock value when the last load began, compared against
     * MINIMUM_MILLIS_BETWEEN_THUMBNAIL_LOADING.
     */
    private var lastSeekMillis = 0L

    private var userSeeking = false
    internal val isUserSeeking: Boolean
        get() = userSeeking

    /**
     * Only onFinish matters: it runs a throttled load once the countdown ends, so the last drag
     * position still gets a sprite.
     */
    private val retryLoadThumbnailsTimer = object : CountDownTimer(MINIMUM_MILLIS_BETWEEN_THUMBNAIL_LOADING, 50L) {

        override fun onTick(millisUntilFinished: Long) {
            // Do nothing.
        }

        override fun onFinish() {
            loadThumbnails()
        }
    }

    fun onMotionEvent(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                userSeeking = true
                loadThumbnails()
            }

            MotionEvent.ACTION_MOVE -> {
                loadThumbnails()
                updateThumbnailImageAndTime()
            }

            // Clearing the flag also makes any later load callback hide the preview instead of
            // showing it.
            MotionEvent.ACTION_UP -> {
                userSeeking = false
                thumbnailContainer?.visibility = View.INVISIBLE
            }
        }
    }

    private fun loadThumbnails() {
        // Live streams get no previews, so nothing is loaded.
        if (playbackManager.currentDetails.type == PlaybackType.LiveTv) {
            return
        }

        val dashManifest = playbackManager.dashManifest ?: return
        val thumbnails = PlayerThumbnails.fromManifest(dashManifest) ?: return

        val seeker = seekBarView ?: return
        val positionMillis = seeker.thumbProgressTime
        val uri = thumbnails.uri(positionMillis) ?: return

        val currentTimeMillis = SystemClock.elapsedRealtime()

        // Avoid processing too often the same thumbnail, retry later.
        if (thumbnailMatrix != null
                && currentTimeMillis - lastSeekMillis < MINIMUM_MILLIS_BETWEEN_THUMBNAIL_LOADING) {
            retryLoadThumbnailsTimer.start()
            return
        }
        retryLoadThumbnailsTimer.cancel()

        lastSeekMillis = currentTimeMillis

        // Refreshes the preview from the sprite already held while the new one loads.
        updateThumbnailImageAndTime()

        val imageView = thumbnailImage ?: return

        Glide.with(imageView)
            .asBitmap()
            .load(uri)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide deliver the failure to the target as usual.
                    thumbnailMatrix = null
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    thumbnailMatrix = resource
                    updateThumbnailImageAndTime()
                    // Returning true stops Glide from setting the whole sprite on the view; the
                    // view gets only the cropped tile.
                    return true
                }
            })
            .into(imageView)

        // Warms Glide's cache for positions two tiles either side, e.g. with 10000 ms tiles at
        // 60000 ms: 40000, 50000, 70000 and 80000.
        thumbnails.uri(positionMillis - 2 * thumbnails.millisPerTile)?.let { preloadThumbnail(imageView, it) }
        thumbnails.uri(positionMillis - 1 * thumbnails.millisPerTile)?.let { preloadThumbnail(imageView, it) }
        thumbnails.uri(positionMillis + 1 * thumbnails.millisPerTile)?.let { preloadThumbnail(imageView, it) }
        thumbnails.uri(positionMillis + 2 * thumbnails.millisPerTile)?.let { preloadThumbnail(imageView, it) }
    }
    private fun preloadThumbnail(imageView: ImageView, uri: String) {
        Glide.with(imageView)
            .asBitmap()
            .load(uri)
            .preload()
    }

    private fun updateThumbnailImageAndTime() {
        // Also covers a load that finishes after ACTION_UP or during live playback.
        if (!userSeeking || playbackManager.currentDetails.type == PlaybackType.LiveTv) {
            thumbnailContainer?.visibility = View.INVISIBLE
            return
        }

        val thumbnailImg = thumbnailMatrix ?: return
        // A recycled bitmap cannot be cropped.
        if (thumbnailImg.isRecycled) return

        val dashManifest = playbackManager.dashManifest ?: return

        seekBarView?.let { seek ->
            val positionMillis = seek.thumbProgressTime

            val thumbnailImage = PlayerThumbnails.fromManifest(dashManifest)
                ?.thumbnailImage(positionMillis, thumbnailImg)

            this.thumbnailImage?.run {
                setImageBitmap(thumbnailImage)
                visibility = View.VISIBLE
            }

            thumbnailContainer?.run {
                visibility = View.VISIBLE
                // Falls back to the left edge when the seek bar reports no shift.
                x = seek.thumbnailImageShiftX ?: 0f
            }

            thumbnailTime?.run {
                visibility = View.VISIBLE
                text = seek.thumbnailTime
            }
        }
    }

    /**
     * Call when the owning screen is torn down; afterwards every view update here becomes a no-op.
     */
    fun onDestroy() {
        seekBarView = null
        thumbnailContainer = null
        thumbnailImage = null
        thumbnailMatrix = null
        thumbnailTime = null

        retryLoadThumbnailsTimer.cancel()
    }

    companion object {
        /**
         * Serves both as the throttle window and as the retry timer's length.
         */
        private const val MINIMUM_MILLIS_BETWEEN_THUMBNAIL_LOADING = 100L
    }

}
