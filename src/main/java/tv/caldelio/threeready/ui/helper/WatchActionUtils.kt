/*
 * Decides whether playback can resume from a saved bookmark and writes resume positions back,
 * using a window length taken from start and end times or from the bookmark's own duration. A
 * position counts as resumable when it is above 0, below the duration, and not past a percentage
 * threshold from player settings.
 */
package tv.caldelio.threeready.ui.helper

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.local.PlayerSettings
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType
import tv.caldelio.threeready.api.user.account.model.Bookmark

class WatchActionUtils {
    companion object {
        fun canResumeFromBookmark(bookmark: Bookmark?, start: Long, end: Long, isNow: Boolean) =
            canResumeFromBookmarkInTimeshift(bookmark, bookmark, start, end, isNow)

        /**
         * For a LiveTv bookmark the resume position comes from the replay bookmark, while the live
         * bookmark's position acts as a cap: when isNow is true, a position beyond a nonzero live
         * position blocks resuming.
         */
        fun canResumeFromBookmarkInTimeshift(bookmark: Bookmark?, bookmarkReplay: Bookmark?, start: Long, end: Long, isNow: Boolean): Boolean {
            val duration = getDuration(bookmark, start, end)
            val position = getPosition(bookmark, bookmarkReplay)
            val livePosition = bookmark?.takeIf { it.playbackType == PlaybackType.LiveTv }?.position ?: 0

            return isBookmarkInProgress(position, duration) && (!isBookmarkInFuture(position, livePosition) || !isNow)
        }

        fun getDuration(bookmark: Bookmark?, start: Long, end: Long): Long {
            // Example: start 1000 and end 4000 give 3000; if either is 0 or less, the bookmark's
            // duration is used, or 0 when there is no bookmark.
            return if (start > 0 && end > 0) {
                end - start
            } else {
                bookmark?.duration ?: 0
            }
        }

        fun getPosition(bookmark: Bookmark?, bookmarkReplay: Bookmark?): Long {
            return if (bookmark?.playbackType == PlaybackType.LiveTv) {
                bookmarkReplay?.position ?: 0
            } else {
                bookmark?.position ?: 0
            }
        }

        private fun isBookmarkInProgress(position: Long, duration: Long) =
            position in 1L until duration && !isBookmarkEnded(position, duration)

        private fun isBookmarkInFuture(position: Long, livePosition: Long?) =
            livePosition != null && livePosition != 0L && position > livePosition

        private fun isBookmarkEnded(position: Long, duration: Long) =
            position > (duration * (Components.get(PlayerSettings::class.java).bookmarkThreshold / 100F))

        fun applyToBookmark(bookmark: Bookmark?, resumePos: Long, start: Long, end: Long) {
            if (bookmark != null) {
                val duration = getDuration(bookmark, start, end)

                if (isBookmarkInProgress(resumePos, duration)) {
                    bookmark.updatePosition(resumePos, duration)
                } else {
                    bookmark.updatePosition(0, duration)
                }
            }
        }
    }
}
