package tv.caldelio.threeready.api.vod.model

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.tv.model.Season
import tv.caldelio.threeready.api.user.account.UserAccountHandler

/**
 * Get the episode to select as first for an entire VOD Series.
 * The result is the furthest in progress episode, otherwise the episode
 * following a watched one (by UserBookmark), or the first episode by default.
 */
val CompleteVodSeries<out VodItem>.episodeToSelect: VodItem
    get() {
    var episodeToSelect: VodItem? = null
    var selectNextEpisode = false
    var inProgressFound = false
    // Seasons are walked in ascending number order, and trailers are skipped, so "next" means the
    // next real episode.
    (this as CompleteVodSeries<VodItem>).getSeasons<Season<VodItem>>().sortedBy { it.seasonNumber }.forEach { season ->
        season.episodes
            .filter { it.isTrailer.not() }
            .forEach { episode ->
                // the previous episode was already watched
                if (selectNextEpisode) {
                    // Set before the bookmark check, so a later in-progress episode still
                    // overrides this choice.
                    selectNextEpisode = false
                    episodeToSelect = episode
                }

                // Blocks the calling thread once per episode; with no account handler or bookmark
                // nothing is selected here.
                Components.getOrNull<UserAccountHandler>()?.getVodBookmark(episode, null)?.blockingFirst()?.let { userBookmark ->
                    if (userBookmark.isInProgress) {
                        inProgressFound = true
                        episodeToSelect = episode
                    } else if (inProgressFound.not() && userBookmark.position > 0L) {
                        selectNextEpisode = true
                    }
                }
            }
    }
    // Falls back to the first episode when nothing is in progress or watched, or the last watched
    // episode has no successor.
    return episodeToSelect ?: firstEpisode
}
