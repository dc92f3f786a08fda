package tv.caldelio.threeready.ui.thumbnailscrolling

import android.graphics.Bitmap

import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest

import java.util.concurrent.TimeUnit

import kotlin.math.floor

import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG

/**
 * Data class representation of the thumbnail information provided by the backend.
 * Contains the URIs used for finding and loading the thumbnails and the event timings.
 *
 */
data class PlayerThumbnails(

    private val dashManifest: DashManifest,

    val segmentWidth: Int,
    val segmentHeight: Int,

    val tileWidth: Int,
    val tileHeight: Int,

    val horizontalTilesPerSegment: Int,
    val verticalTilesPerSegment: Int,

    val millisPerSegment: Long,
    val millisPerTile: Long
) {

    fun thumbnailImage(positionMillis: Long, thumbnailMatrix: Bitmap): Bitmap? {

        // Find the location of the thumbnail based on the timeline position.
        val horizontalIndex = horizontalIndexWithinSegment(positionMillis)
        // Always 0: fromManifest only accepts one row of tiles per sprite.
        val verticalIndex = verticalIndexWithinSegment(positionMillis)

        // createBitmap throws IllegalArgumentException when the crop rectangle runs past the
        // sprite, for example when the sprite is smaller than the format says. That case gives
        // null instead of a crash.
        try {
            return Bitmap.createBitmap(
                thumbnailMatrix,
                horizontalIndex * tileWidth,
                verticalIndex * tileHeight,
                tileWidth,
                tileHeight
            )
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e)
        }

        return null
    }

    /**
     * Tile column of the position within its sprite. Example: 10000 ms per tile and 5 tiles make
     * 50000 ms per segment, so 73000 ms gives 23000 / 10000 = column 2.
     */
    private fun horizontalIndexWithinSegment(positionMillis: Long) =
        floor((positionMillis % millisPerSegment).toDouble() / millisPerTile).toInt()

    private fun verticalIndexWithinSegment(@Suppress("UNUSED_PARAMETER") positionMillis: Long) = 0

    /**
     * Find the URI of the thumbnail at the given position.
     *
     * @param positionMillis position in the seek bar.
     * @return The uri of the thumbnail sprite.
     */
    fun uri(positionMillis: Long): String? {
        val representation = getThumbnailRepresentation(dashManifest) ?: return null
        val segmentIndex = representation.index ?: return null
        val baseUrl = representation.baseUrls.firstOrNull()?.url ?: return null

        val segmentNum =
            segmentIndex.getSegmentNum(
                TimeUnit.MILLISECONDS.toMicros(positionMillis), C.TIME_UNSET
            )

        // For a dynamic manifest, positions past the last known segment give null instead of a URL
        // that may not exist yet.
        if (dashManifest.dynamic &&
            segmentNum >= segmentIndex.getFirstSegmentNum() + segmentIndex.getSegmentCount(C.TIME_UNSET)
        ) {
            return null
        }

        val segmentUrl = segmentIndex.getSegmentUrl(segmentNum)
        return segmentUrl.resolveUriString(baseUrl)
    }

    companion object {

        /**
         * Create a data object from the dash manifest, providing all the necessary.
         *
         * @param dashManifest The dash manifest data.
         * @return The dash object of the player, null if no valid information was found in the manifest.
         */
        fun fromManifest(dashManifest: DashManifest): PlayerThumbnails? {
            val representation = getThumbnailRepresentation(dashManifest) ?: return null

            val format = representation.format
            if (format.tileCountVertical != 1) {
                Log.e(TAG, "Unexpected vertical tile count ${format.tileCountVertical}, unsupported.")
                return null
            }

            val segmentWidth = format.width
            val segmentHeight = format.height

            // The tile duration in milliseconds is read from the bitrate field of the thumbnail
            // format.
            val millisPerTile = format.bitrate.toLong()

            val horizontalTilesPerSegment = format.tileCountHorizontal
            val verticalTilesPerSegment = format.tileCountVertical
            // Example: 10000 ms per tile and 5 horizontal tiles make 50000 ms per sprite.
            val millisPerSegment = millisPerTile * horizontalTilesPerSegment

            // Integer division; a sprite 1600 px wide with 5 tiles gives 320 px tiles, and any
            // leftover pixels are dropped.
            val tileWidth = segmentWidth / horizontalTilesPerSegment
            val tileHeight = segmentHeight / verticalTilesPerSegment

            return PlayerThumbnails(
                dashManifest = dashManifest,
                segmentWidth = segmentWidth,
                segmentHeight = segmentHeight,
                tileWidth = tileWidth,
                tileHeight = tileHeight,
                millisPerTile = millisPerTile,
                horizontalTilesPerSegment = horizontalTilesPerSegment,
                verticalTilesPerSegment = verticalTilesPerSegment,
                millisPerSegment = millisPerSegment
            )
        }
    }
}
