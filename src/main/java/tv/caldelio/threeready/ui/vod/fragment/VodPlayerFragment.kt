package tv.caldelio.threeready.ui.vod.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import androidx.core.os.bundleOf
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.local.PlayerSettings
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.vod.VodHandler
import tv.caldelio.threeready.api.vod.model.VodItem
import tv.caldelio.threeready.api.vod.model.VodVariant
import tv.caldelio.threeready.playback.generic.contract.FailureReason
import tv.caldelio.threeready.playback.generic.contract.PlaybackState
import tv.caldelio.threeready.playback.generic.model.PlaybackStatus
import tv.caldelio.threeready.ui.generic.dialog.BingeWatchingPopup
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.helper.UserInactivityDetector
import java.util.concurrent.TimeUnit

/**
 * Fragment implementation to play VOD item in play view container.
 *
 */
open class VodPlayerFragment : ContentPlayerFragment<VodItem>() {

    private var getMovieDisposable: Disposable? = null
    private var vodId: String? = null

    // Whether the player is currently buffering; passed to the binge watching popup.
    private var isBuffering = false
        private set

    private var loadNextEpisodeDisposable: Disposable? = null
    private var vodVariant: VodVariant? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        item = arguments?.getParcelable(EXTRA_VOD)
        vodVariant = arguments?.getParcelable(EXTRA_VOD_VARIANT)
        vodId = arguments?.getString(EXTRA_VOD_ID)
        // Binge watching depends on the item known at creation; when only an ID was passed, item
        // is still null here, so no inactivity detector is created.
        if (canHandleBingeWatching()) {
            userInactivityDetectorForBingeWatching = UserInactivityDetector(playerSettings.bingeWatchingInactivityTimeout) {
                // Pause immediately.
                val currentStatus: PlaybackStatus? = playbackManager.getCurrentStatus()
                // Skips pause when the player is already paused; a null status still triggers
                // pause.
                if (currentStatus == null || currentStatus.state != PlaybackState.Paused) {
                    playbackManager.pause()
                }

                navigator.showBingeWatchingTimeLimitDialog(
                    { dialog ->

                        onUserInteraction()
                        playbackManager.resume()

                        // Re-requests landscape because the dialog may have changed the
                        // orientation while shown.
                        DeviceUtils.requestPlayerLandscapeOrientation(activity)

                        dialog.dismiss()
                    },
                    { dialog ->

                        // Close the player.
                        closeButton?.callOnClick()

                        dialog.dismiss()
                    }
                )
            }
        }
    }

    override fun startPlayback(casting: Boolean) {
        // An ID in the arguments takes precedence over a parcelled item; the item is loaded first
        // and only then is playback started.
        if (vodId != null) {
            RxUtils.disposeSafely(getMovieDisposable)
            getMovieDisposable = Components.get(VodHandler::class.java)
                .getVodMovie(vodId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Clears the reference once the load completes, errors or is disposed, so a
                    // later startPlayback never disposes a stale subscription.
                    RxUtils.disposeSafely(getMovieDisposable)
                }
                .subscribe({ item ->
                    this.item = item
                    updateDetails(item)
                    // When playing by ID, the variant from the arguments is ignored and the item's
                    // first playable variant is used instead.
                    playbackManager.startVodFeature(item, item.getFirstPlayableVariant(), casting)
                }) { throwable ->
                    Log.e(TAG, "Failed to retrieve VOD [" + vodId + "]", throwable)
                    // As for a recording, a VOD that cannot be obtained is reported to the player
                    // as an invalid item.
                    onPlaybackError(FailureReason.Invalid)
                }
        } else {
            // With neither an ID nor an item, nothing is started.
            if (item != null) {
                playbackManager.startVodFeature(item, vodVariant, casting)
            }
        }
    }

    override fun onBuffering() {
        super.onBuffering()

        // Stored so a popup created later starts with the current buffering state.
        isBuffering = true
    }

    override fun onBufferingEnd() {
        super.onBufferingEnd()

        isBuffering = false
    }

    /**
     * If the binge watching popup is showing, let it start the next episode
     * instead of finishing the playback.
     */
    override fun onEndReached() {
        // Try to start the next episode with Binge watching popup.
        if (canHandleBingeWatching()) {
            // Only an open popup may take over the end; if it declines to start the next episode,
            // the normal end handling runs.
            if (bingeWatchingPopup?.isShowing == true) {
                if (bingeWatchingPopup?.startNextEpisodeOnEndReach() == true) {
                    return
                }
            }
        }

        // Let parent fragment process and finish the video end reach.
        super.onEndReached()
    }

    override fun updateInfoRow(item: VodItem?) {
        // Update series title and episode if available.
        val metadata = item?.seriesTitle?.let {
            listOf(
                item.getTitleWithSeasonEpisode(
                    translator,
                    item.title,
                    " "
                )
            )
        } ?: emptyList()
        // Items without a series title get an empty info row; otherwise a single entry with season
        // and episode is shown, so the separator only appears when more entries are joined.
        infoRowView?.text = TextUtils.join("  I  ", metadata)
    }

    override fun showBingeWatching() {
        if (canHandleBingeWatching()) {
            // Disposes any earlier next-episode request so only the latest result opens a popup.
            RxUtils.disposeSafely(loadNextEpisodeDisposable)

            loadNextEpisodeDisposable = Components.get(VodHandler::class.java)
                .getNextEpisode(item)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { bingeWatchingInformation ->
                        if (bingeWatchingInformation.vodItem.isEntitled) {
                            // The next vod should be countdown based on the remaining playback time
                            // Not based on the whole content VOD duration time :)
                            val remainingSeconds = minOf(
                                TimeUnit.MILLISECONDS.toSeconds(
                                    playbackManager.currentDetails.end - (seekBarView?.getThumbProgressTime()
                                        ?: 0L)
                                ),
                                TimeUnit.MILLISECONDS.toSeconds(
                                    Components.get(PlayerSettings::class.java).bingeWatchingStartTimeout
                                )
                            )
                            // Countdown seconds are the smaller of time left in the content and
                            // the configured start timeout, e.g. end 600000 ms, thumb at 590000
                            // ms, timeout 15000 ms gives min(10, 15) = 10. If the thumb is at or
                            // past the end, this is zero or negative and no popup is shown.
                            if (remainingSeconds > 0) {
                                // Hide the player view while the popup is shown.
                                hidePlayerView()

                                bingeWatchingPopup =
                                    BingeWatchingPopup(
                                        context,
                                        bingeWatchingInformation,
                                        remainingSeconds,
                                        isBuffering
                                    )

                                bingeWatchingPopup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)

                                // Any dismissal, including one after the next episode starts,
                                // marks the popup state as cancelled.
                                bingeWatchingPopup?.setOnDismissListener {
                                    bingeWatchingPopup?.setBingeWatchingState(
                                        BingeWatchingPopup.BingeWatchingState.CancelledBingeWatching
                                    )
                                }
                            }
                        }
                    }) { throwable -> Log.e(TAG, "Error while loading next episode: ", throwable) }
        }
    }

    private fun canHandleBingeWatching(): Boolean {
        // Only series episodes that are not trailers take part in binge watching.
        return item?.seriesTitle != null && item?.isTrailer != true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes both pending loads so their callbacks do not touch the fragment after it is
        // destroyed.
        RxUtils.disposeSafely(getMovieDisposable, loadNextEpisodeDisposable)
    }

    override fun updateContentMarkers(item: VodItem?) {
        // Setting icons is not supported.
    }

    override fun updateOrderedIcons(item: VodItem?) {
        // Setting icons is not supported.
    }

    companion object {

        private const val EXTRA_VOD = "EXTRA_VOD"
        private const val EXTRA_VOD_ID = "EXTRA_VOD_ID"
        private const val EXTRA_VOD_VARIANT = "EXTRA_VOD_VARIANT"

        /**
         * Create a new instance of the vod player fragment for the given item.
         *
         * @param vodItem Vod item to play.
         * @param vodVariant The offered variant which should be played.
         * @return A new fragment instance with the item passed in the fragment arguments.
         */
        @JvmStatic
        fun newInstance(
            vodItem: VodItem?,
            vodVariant: VodVariant?
        ): VodPlayerFragment {
            // Item and variant travel in the arguments so they survive fragment recreation; they
            // are read back in onCreate.
            return VodPlayerFragment().apply {
                arguments = bundleOf(
                    EXTRA_VOD to vodItem,
                    EXTRA_VOD_VARIANT to vodVariant
                )
            }
        }

        /**
         * Create a new instance of the vod player fragment for the item with the given ID.
         *
         * @param vodItem Vod ID of the item to play.
         * @return A new fragment instance with the ID passed in the fragment arguments.
         */
        @JvmStatic
        fun newInstance(
            vodItem: String?
        ): VodPlayerFragment {
            // Only the ID is stored; the item is fetched when playback starts.
            return VodPlayerFragment().apply {
                arguments = bundleOf(
                    EXTRA_VOD_ID to vodItem
                )
            }
        }
    }
}
