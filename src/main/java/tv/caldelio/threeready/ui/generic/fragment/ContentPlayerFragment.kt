/*
 * Drives the shared player screen for content fragments: it inflates and tints the player layout,
 * starts playback through the subclass's startPlayback, and turns PlaybackManager callbacks into
 * spinner, error, control and track-selection UI. The lifecycle sets the order: onCreate builds
 * the binge-watching idle detector, onCreateView wires views and PiP subscriptions, onViewCreated
 * registers the playback callback and touch handling, onStart calls doStart, and onStop, onDetach
 * and onDestroy pause, stop and release. Controls auto-hide through UserInactivityDetector. State
 * such as isPlayerViewHidden, started and the error flags is shared between playback callbacks,
 * touch handling and cast state changes.
 */
package tv.caldelio.threeready.ui.generic.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.devs.vectorchildfinder.VectorChildFinder
import com.devs.vectorchildfinder.VectorDrawableCompat
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.firebase.perf.FirebasePerformance
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.FeatureControl
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.config.model.local.PlayerSettings
import tv.caldelio.threeready.api.drm.DrmHandler
import tv.caldelio.threeready.api.drm.HeartbeatHelper
import tv.caldelio.threeready.api.generic.helper.ColorUtils
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.generic.model.BaseContentItem
import tv.caldelio.threeready.api.generic.model.ContentItem
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler
import tv.caldelio.threeready.api.image.GlideOption
import tv.caldelio.threeready.api.kpi.ElisaNpawWrapper
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.notification.ChangeNotifier
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.playback.generic.PlaybackCallback
import tv.caldelio.threeready.playback.generic.PlaybackManager
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand
import tv.caldelio.threeready.playback.generic.commands.SelectTrackCommand
import tv.caldelio.threeready.playback.generic.commands.StartCommand
import tv.caldelio.threeready.playback.generic.contract.FailureReason
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent
import tv.caldelio.threeready.playback.generic.contract.PlaybackState
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo
import tv.caldelio.threeready.playback.generic.model.PlaybackDetails
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.epg.utils.Utils
import tv.caldelio.threeready.ui.generic.BaseFragment
import tv.caldelio.threeready.ui.generic.KpiMeasurements
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.dialog.BingeWatchingPopup
import tv.caldelio.threeready.ui.generic.dialog.HintsPopup
import tv.caldelio.threeready.ui.generic.helper.ChromecastUtils
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.helper.PIPUtils
import tv.caldelio.threeready.ui.generic.helper.UserInactivityDetector
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView
import tv.caldelio.threeready.ui.generic.view.SeekBarView
import tv.caldelio.threeready.ui.generic.view.SkippingHalfCircleView
import tv.caldelio.threeready.ui.generic.view.TightFontTextView
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer
import tv.caldelio.threeready.ui.pvr.RecordingButtonManager
import tv.caldelio.threeready.ui.thumbnailscrolling.PlayerThumbnailSeeker
import tv.caldelio.threeready.ui.tv.fragment.AudioAndSubtitleOptions
import tv.caldelio.threeready.ui.tv.fragment.LivePlayerFragment
import tv.caldelio.threeready.ui.tv.fragment.RecordingOptions
import tv.caldelio.threeready.ui.tv.fragment.RecordingPlayerFragment
import tv.caldelio.threeready.ui.tv.fragment.ReplayPlayerFragment
import tv.caldelio.threeready.ui.tv.fragment.VideoQualityOptions
import tv.caldelio.threeready.ui.vod.fragment.TrailerPlayerFragment
import tv.caldelio.threeready.ui.vod.fragment.VodPlayerFragment

/**
 * Abstract fragment to handle player actions.
 */
abstract class ContentPlayerFragment<TItem : ContentItem?> : BaseFragment() {

    /**
     * Formatters shared by every player instance, used to render elapsed and remaining durations.
     * Durations in milliseconds are formatted as if they were instants after the epoch, so 125000
     * ms prints as "02:05" with the short pattern.
     */
    companion object {
        /**
         * Maximum finger travel in pixels that still counts as a tap. It is static, so every
         * player shares the value last written in onViewCreated from the epg_click_threshold
         * dimension.
         */
        private var clickActionThreshold = 0f
        @JvmField
        val PLAYED_TIME_1 = SimpleDateFormat("h:mm:ss", Locale.getDefault())
        @JvmField
        val PLAYED_TIME_2 = SimpleDateFormat("mm:ss", Locale.getDefault())
        @JvmField
        val LEFT_TIME_1 = SimpleDateFormat("-h:mm:ss", Locale.getDefault())
        @JvmField
        val LEFT_TIME_2 = SimpleDateFormat("-mm:ss", Locale.getDefault())

        /**
         * UTC is forced because the formatters print durations as instants; with a local zone an
         * offset would be added, and 0 ms would not print as zero.
         */
        init {
            PLAYED_TIME_1.timeZone = TimeZone.getTimeZone("UTC")
            PLAYED_TIME_2.timeZone = TimeZone.getTimeZone("UTC")
            LEFT_TIME_1.timeZone = TimeZone.getTimeZone("UTC")
            LEFT_TIME_2.timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * Tracks whether the controls are currently hidden. The inactivity detector, the single-tap
     * toggle (via getAndSet) and the double-tap skip animation all read or write it, so it must
     * follow every hide and show.
     */
    protected val isPlayerViewHidden = AtomicBoolean(false)
    /**
     * Emits once the stop command issued by doStart is acknowledged, whether it succeeded or
     * failed; doStart waits on it before calling startPlayback again.
     */
    private val stopSubject = PublishSubject.create<String>()

    /**
     * The content item being played. The title click, hints, cast background and recording-change
     * observer all read the current value rather than a captured copy.
     */
    @JvmField
    var item: TItem? = null

    // Touch start coordinates.
    protected var startX = 0f
        private set
    /**
     * Touch-down coordinates written by PlayerOnTouchListener on ACTION_DOWN and compared against
     * the touch-up point in isAClick.
     */
    protected var startY = 0f
        private set

    // Popups.
    private var audioAndSubtitleOptionsPopup: AudioAndSubtitleOptions? = null
    /**
     * Rebuilt on every updateRecordingButton call that yields a button model, and dismissed by
     * updateTopButtons and dismissPopupWindows.
     */
    private var recordingOptions: RecordingOptions? = null

    // buttons.
    protected var closeButton: ImageView? = null
        private set
    private var skipForwardView: FrameLayout? = null
    protected var skipBackwardView: FrameLayout? = null
        private set
    private var playerSubIcon: ImageView? = null
    private var playerQualityIcon: ImageView? = null
    private var recordingIcon: ImageView? = null
    /**
     * Start-over button; its visibility is updated on each seek bar progress change to follow
     * whether the stream can seek.
     */
    @JvmField
    var startOverImageView: ImageView? = null
    protected var miniEPGControlsButton: ImageView? = null
        private set
    private var minimizePlayerView: ImageView? = null

    // Timers.
    @JvmField
    var elapsedView: TextView? = null
    /**
     * Elapsed and remaining labels are written by seekBarListener on each primary progress change,
     * in the companion's formats.
     */
    @JvmField
    var remainingView: TextView? = null

    // TextViews.
    private var titleView: TightFontTextView? = null
    private var titleArrow: ImageView? = null
    private var castingTitle: TextView? = null
    /**
     * Secondary text row under the title, filled by updateInfoRow and drawn in the font colour at
     * 70% transparency.
     */
    protected var infoRowView: TextView? = null
        private set

    // Views.
    protected var progressView: ImageView? = null
        private set
    private var backgroundImage: ImageView? = null
    protected var errorView: TextView? = null
        private set
    private var errorCodeView: TextView? = null
    private var playPauseView: ImageView? = null
    protected var playerLayout: RelativeLayout? = null
        private set
    protected var playerUIMainLayout: FrameLayout? = null
        private set
    private var infoContainer: LinearLayout? = null
    private var playerActionsContainer: LinearLayout? = null
    protected var orderedIconsContainer: OrderedIconsContainer? = null
        private set
    protected var seekBarView: SeekBarView? = null
        private set
    protected var contentMarkersView: ContentMarkersView? = null
        private set
    /**
     * Full-screen overlay shown at view creation; while it is visible it swallows touches and
     * blocks the inactivity detector from hiding the controls.
     */
    private var overlayView: FrameLayout? = null
    protected var buttonsContainer: ViewGroup? = null
        private set
    protected var miniEPGControls: LinearLayout? = null
        private set
    protected var jumpToLiveImageView: ImageView? = null
        private set

    // Handlers
    protected val translator = Components.get(Translator::class.java)
    /**
     * Playback is driven through this shared manager; every play, pause, jump, stop and track
     * selection in this class goes through it.
     */
    protected val playbackManager: PlaybackManager = Components.get(PlaybackManager::class.java)
    protected val layoutConfig = Components.get(LayoutConfig::class.java)
    val navigator = Components.get(Navigator::class.java)
    protected val playerSettings = Components.get(PlayerSettings::class.java)

    /**
     * Tracks the user picked in the option popups. They outlive a single stream and are re-applied
     * in onPlaybackStarted whenever the new stream's current track index differs.
     */
    private var selectedAudioTrack: MediaTrackInfo? = null
    private var selectedSubtitleTrack: MediaTrackInfo? = null
    private var selectedVideoTrack: MediaTrackInfo? = null
    /**
     * restoreBookmarkPos holds the last seek bar position past the content start (-1 until one is
     * seen). restoreProgress is raised by onPlaybackError so the next successful start jumps back
     * there.
     */
    protected var restoreBookmarkPos: Long = -1
    protected var restoreProgress = false
    /**
     * While true, the minimize, cast, recording, audio/subtitle and quality buttons ignore taps.
     */
    protected var isShowingNotSubscribedToChannelError = false

    /**
     * Interface callback for children.
     * On event to start the player.
     *
     * @param casting True if user is casting.
     */
    protected abstract fun startPlayback(casting: Boolean)

    /**
     * Interface callback for children.
     * On event to update ordered icons of the player ui base on the playable item.
     *
     * @param item The current playable content item.
     */
    abstract fun updateOrderedIcons(item: TItem?)

    /**
     * Jumps back to the saved bookmark once after a restart that followed an error. The flag is
     * cleared before jumping so later starts don't jump again, and a bookmark of -1 or 0 is
     * ignored.
     */
    protected open fun restoreProgress() {
        if (restoreProgress && restoreBookmarkPos > 0) {
            restoreProgress = false
            // The jump is relative: with a bookmark of 120000 ms and a current position of 100000
            // ms, diff is 20000 and the player jumps 20 seconds forward.
            val diff: Long = restoreBookmarkPos - playbackManager.currentDetails.position

            // Don't jump on diff 0.
            if (diff != 0L) {
                playbackManager.jump(diff)
            }
        }
    }

    /**
     * Absolute playback position in milliseconds as reported by the manager's current details.
     */
    val position: Long
        /**
         * @return The current playback position.
         */
        get() = playbackManager.currentDetails.position

    /**
     * Logging Video Start Time KPI.
     */
    private fun logKpi() {
        // Starts a Firebase Performance trace tagged with the player kind; an unknown subclass
        // gets an empty domain attribute.
        val videoStartTimeTrace = FirebasePerformance.getInstance().newTrace("video_start_time")
        videoStartTimeTrace.putAttribute("domain",
                when(this) {
                    is TrailerPlayerFragment -> "trailer"
                    is VodPlayerFragment -> "vod"
                    is ReplayPlayerFragment -> "replay"
                    is RecordingPlayerFragment -> "recording"
                    is LivePlayerFragment -> "live_tv"
                    else -> ""
                })

        // The trace replaces any earlier one under the same key before starting, so a restart
        // measures fresh; onPlaybackStarted stops it.
        Components.getOrNull(KpiMeasurements::class.java)?.replaceTrace("video_start_time", videoStartTimeTrace)
        Components.getOrNull(KpiMeasurements::class.java)?.start("video_start_time")
    }

    /**
     * Call play when user presses the play button.
     */
    protected open fun resumeFromUser() {
        playbackManager.resume()
    }

    /**
     * Call pause when user presses the pause button.
     */
    protected open fun pauseFromUser() {
        playbackManager.pause()
    }

    /**
     * Decide if the button press is a click or a jump.
     * If the threshold is met on any axis it is a click else it is a jump, and we don't have to handle
     * it in the {@link PlayerOnTouchListener}
     * Protected: only the fragments that extend the {@link ContentPlayerFragment} will need to know about it.
     * @param startX startX screen coordinate.
     * @param endX endX screen coordinate.
     * @param startY startY screen coordinate.
     * @param endY endY screen coordinate.
     * @return boolean True if is a click false if it's not.
     */
    protected fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
        // A tap is accepted when either axis moved no more than the threshold: with a threshold of
        // 10, dx 50 and dy 3 count as a click because dy is within 10.
        val differenceX = Math.abs(startX - endX)
        val differenceY = Math.abs(startY - endY)
        return differenceX <= clickActionThreshold || differenceY <= clickActionThreshold
    }

    /**
     * Any interaction restarts both idle timers and clears the persisted binge-watching inactivity
     * flag.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        userInactivityDetector.reset()
        userInactivityDetectorForBingeWatching?.reset()
        setBingeWatchingInactivity(false)
    }

    /**
     * Restores full opacity as well as visibility, because hidePlayerView fades these views to
     * alpha 0 before hiding them.
     */
    protected open fun showPlayerView() {
        isPlayerViewHidden.set(false)
        backgroundImage?.visibility = View.VISIBLE
        playerLayout?.visibility = View.VISIBLE
        playerLayout?.alpha = 1f
        infoContainer?.visibility = View.VISIBLE
        infoContainer?.alpha = 1f
        playerActionsContainer?.visibility = View.VISIBLE
        playerActionsContainer?.alpha = 1f
        closeButton?.visibility = View.VISIBLE
        closeButton?.alpha = 1f
        buttonsContainer?.visibility = View.VISIBLE
        buttonsContainer?.alpha = 1f
    }

    /**
     * Fires after playerSettings.hideControlsAfter of idleness and hides the controls and action
     * bar. It is restarted by hideOverlay, onPlaybackStarted, onStart and popup dismissals, and
     * stopped whenever a popup, hints or error needs the controls to stay put.
     */
    protected val userInactivityDetector = UserInactivityDetector(playerSettings.hideControlsAfter) {
        // Hiding is skipped while the mini EPG button is at least 75% opaque, while casting, or
        // while the overlay is up or the user is scrubbing thumbnails.
        if (((miniEPGControlsButton?.alpha ?: 0F) < 0.75f) && !isCasting && !blockInactivityDetector()) {
            hidePlayerView()
            isPlayerViewHidden.set(true)
            activity?.let { DeviceUtils.hideActionBar(it) }
        }
    }

    /**
     * Created in onCreate with the binge-watching timeout and nulled in onDestroy, hence the
     * null-safe calls everywhere.
     */
    protected var userInactivityDetectorForBingeWatching: UserInactivityDetector? = null

    /**
     * Persists the flag through SharedPreferencesHandler; storage errors are swallowed by
     * onErrorComplete, so callers never see a failure.
     */
    private fun setBingeWatchingInactivity(inactivity: Boolean) {
        Components.get(SharedPreferencesHandler::class.java)
                .setBingeWatchingInactivity(inactivity)
                .onErrorComplete()
                .subscribe()
    }

    /**
     * Does nothing while an error message is shown, so the error and its controls stay visible
     * until playback recovers.
     */
    protected open fun hidePlayerView() {
        if (errorView?.visibility == View.VISIBLE) {
            return
        }

        isPlayerViewHidden.set(true)
        backgroundImage?.visibility = View.GONE
        // Each container fades out and only then becomes GONE, so hidden views stop taking touches
        // once the animation ends; the background image is hidden at once.
        playerLayout?.animate()?.alpha(0f)?.withEndAction { run { playerLayout?.visibility = View.GONE } }
        closeButton?.animate()?.alpha(0f)?.withEndAction { run { closeButton?.visibility = View.GONE } }
        buttonsContainer?.animate()?.alpha(0f)?.withEndAction { run { buttonsContainer?.visibility = View.GONE } }
        infoContainer?.animate()?.alpha(0f)?.withEndAction { run { infoContainer?.visibility = View.GONE } }
        playerActionsContainer?.animate()?.alpha(0f)?.withEndAction { run { playerActionsContainer?.visibility = View.GONE } }
    }

    /**
     * Only alpha is animated, so the views stay laid out and clickable; the seek bar is not in the
     * list and stays fully visible while scrubbing or skipping.
     */
    protected fun hideEveryPlayerItemExceptSeekbarView(duration: Int) {
        animateAlphaForEveryPlayerItem(duration, 0f)
    }

    protected fun showEveryPlayerItem(duration: Int) {
        animateAlphaForEveryPlayerItem(duration, 1f)
    }

    /**
     * Open so subclasses can fade extra controls; the duration is in milliseconds and applies to
     * every listed view.
     */
    protected open fun animateAlphaForEveryPlayerItem(duration: Int, alpha: Float) {
        titleView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        progressView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        startOverImageView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        jumpToLiveImageView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        playPauseView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        infoRowView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        contentMarkersView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        orderedIconsContainer?.animate()?.alpha(alpha)?.duration = duration.toLong()
        playerActionsContainer?.animate()?.alpha(alpha)?.duration = duration.toLong()
        minimizePlayerView?.animate()?.alpha(alpha)?.duration = duration.toLong()
        titleArrow?.animate()?.alpha(alpha)?.duration = duration.toLong()
        closeButton?.animate()?.alpha(alpha)?.duration = duration.toLong()
    }

    /**
     * Chooses the icon from the playback state: Paused shows play, Playing shows pause, and any
     * other state leaves the button untouched.
     */
    protected fun updatePlayPauseButton() {
        var drawableId = 0
        when (playbackManager.currentStatus.state) {
            PlaybackState.Paused -> drawableId = R.drawable.ic_play
            PlaybackState.Playing -> drawableId = R.drawable.ic_pause
            else -> return
        }
        // The state check runs first, so a detached fragment with no context still returns without
        // touching the view.
        val context: Context = context ?: return

        // VectorChildFinder loads the drawable into playPauseView, and its "icon" path is then
        // recoloured to the configured icon colour.
        val drawableFinder = VectorChildFinder(context, drawableId, playPauseView)
        val vectorPlay = drawableFinder.findPathByName("icon")
        ViewUtils.changeDrawableFillColor(vectorPlay, layoutConfig.iconColor)
    }

    /**
     * Stores the text so the delayed connection-failure runnable can reveal it later; while
     * delayErrorMessage is set the view gets the text but stays GONE.
     */
    private fun setErrorMessage(error: String) {
        lastErrorMessage = error
        errorView?.visibility = if (delayErrorMessage) View.GONE else View.VISIBLE
        errorView?.text = error
        hideOverlay()
    }

    /**
     * Error bookkeeping shared with the connection-failure path: forceBuffering keeps the spinner
     * on, delayErrorMessage keeps error views hidden, and preparingError ensures only one delayed
     * reveal is scheduled. onPlaybackStarted resets them all.
     */
    private var lastErrorCode: String = ""
    private var lastErrorMessage: String = ""
    private var forceBuffering = false
    private var delayErrorMessage = false
    private var preparingError = false

    /**
     * Read fresh on every access from the current cast context, so it follows connect and
     * disconnect without caching.
     */
    protected val isCasting: Boolean
        get() = ChromecastUtils.isCasting(context)

    /**
     * Called on start and on playback start so the play/pause button and seek bar become visible
     * after onPlaybackError hid them.
     */
    private fun updateControlsVisibility() {
        updatePlayPauseButton()
        playPauseView?.visibility = View.VISIBLE

        seekBarView?.visibility = View.VISIBLE
    }

    /**
     * Receives every player event and command result. It is registered in onViewCreated and
     * unregistered in onDestroyView and onDestroy.
     */
    private val playbackCallback: PlaybackCallback = object : PlaybackCallback {
        override fun onPlaybackEvent(event: PlaybackEvent?, details: PlaybackDetails?) {
            when (event) {
                PlaybackEvent.EndReached -> onEndReached()
                PlaybackEvent.PlaybackBufferingStart -> onBuffering()
                PlaybackEvent.PlaybackBufferingEnd -> onBufferingEnd()
                // Meta info changes are ignored while paused; the track buttons refresh once
                // playback continues.
                PlaybackEvent.MetaInfoChanged -> if (details?.state != PlaybackState.Paused) {
                    onPlaybackMetaInfoChanged()
                }
                PlaybackEvent.CastUpdate -> {
                    updatePlayPauseButton()
                    updateAudioSubtitleButton()
                    updateVideoQualityButton()
                }
                // The popup field guards against opening a second binge-watching popup when the
                // event repeats.
                PlaybackEvent.BingeWatchingReached -> {
                    if (bingeWatchingPopup == null) {
                        showBingeWatching()
                    }
                }
                else -> {}
            }
        }

        //region STATE
        override fun onCommandSuccess(cmd: PlaybackCommand?, details: PlaybackDetails?) {
            // A result for the stop that doStart issued only unblocks the pending restart;
            // returning skips the state handling because the stopped state is not meant to update
            // the UI.
            if (cmd != null && cmd.id == stopCommand) {
                stopSubject.onNext("")
                return
            }

            // A successful start drives the full start-up path, while a track selection only
            // refreshes the track buttons.
            if (cmd is StartCommand) {
                onPlaybackStarted()
            }

            // On Audio or Subtitle track selected.
            else if (cmd is SelectTrackCommand) {
                updateAudioSubtitleButton()
                updateVideoQualityButton()
            }

            // After any other command, the play/pause icon follows the resulting state, and
            // reaching Playing also clears the activity's offline error.
            when (details?.state) {
                PlaybackState.Playing -> {
                    // Reaching Playing also means the network is usable again, so the activity's
                    // offline error state is cleared.
                    navigator.activity?.resetOfflineError()
                    updatePlayPauseButton()
                }

                PlaybackState.Paused -> updatePlayPauseButton()
                else -> {}
            }
        }

        // A failed stop still unblocks doStart so the restart is never lost. Cancelled failures
        // and failures with no reason end here without any error UI.
        override fun onCommandFailure(cmd: PlaybackCommand?, details: PlaybackDetails?, reason: FailureReason?) {
            if (cmd != null && cmd.id == stopCommand) {
                stopSubject.onNext("")
                return
            }

            if (reason == FailureReason.Cancelled) {
                return
            }

            if (reason != null) {
                onPlaybackError(reason)
            }
        }
        //endregion
    }

    /**
     * Leaves the player through the activity's back handling; in picture-in-picture the task is
     * also sent to the back so the PiP window goes away.
     */
    protected open fun onEndReached() {
        navigator.activity?.onBackPressed()
        if (PIPUtils.Outside.isInPipMode) {
            // In PiP mode move the task to the back.
            activity?.moveTaskToBack(false)
        }
    }

    /**
     * Stops both idle timers and pauses unless already paused, so playback does not continue while
     * the fragment is not visible.
     */
    override fun onStop() {
        super.onStop()
        userInactivityDetector.stop()
        userInactivityDetectorForBingeWatching?.stop()
        setBingeWatchingInactivity(false)
        if (playbackManager.currentStatus.state != PlaybackState.Paused) {
            playbackManager.pause()
        }
    }

    /**
     * Only restarts when the activity had entered offline mode; a connectivity change during
     * normal playback is ignored.
     */
    override fun onInternetAvailable(available: Boolean) {
        if (available) {
            val activity = navigator.activity
            if (activity != null && activity.isOfflineMode()) {
                val isCasting = isCasting
                doStart(isCasting)
            }
        }
    }

    /**
     * Walks the back stack from the top and pops back to the first entry whose name does not
     * resolve to a ContentPlayerFragment class. With a stack [Home, Detail, LivePlayer,
     * VodPlayer], both player entries are skipped and the stack returns to Detail. Lookup errors
     * skip that entry, and false means the default back handling runs.
     */
    override fun onBackPressed(): Boolean {
        val manager = navigator.activity?.supportFragmentManager ?: return false
        for (i in manager.backStackEntryCount - 1 downTo 0) {
            try {
                val fragmentClassName = manager.getBackStackEntryAt(i).name
                if (ViewUtils.isInstanceOf(fragmentClassName?.let { Class.forName(it) }, ContentPlayerFragment::class.java)) {
                    continue
                }
                manager.popBackStack(manager.getBackStackEntryAt(i).name, 0)
                return true
            } catch (ignore: Exception) {
            }
        }
        return false
    }

    /**
     * The offset is relative to the current position; subclasses override it to clamp or redirect
     * jumps.
     */
    open fun jumpFromUser(relative: Long) {
        playbackManager.jump(relative)
    }

    /**
     * Converts an absolute seek-bar timestamp into a relative jump: target 500000 ms from position
     * 450000 ms jumps 50000 ms forward.
     */
    protected open fun seekFromUser(timestamp: Long) {
        playbackManager.jump(timestamp - playbackManager.currentDetails.position)
    }

    /**
     * The inflated view is cached in rootView and rebuilt only when missing or when shouldRefresh
     * is raised; the PiP subscriptions below are renewed on every call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // getAndSet clears the refresh request while reading it, so one request causes exactly one
        // re-inflation.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = inflater.inflate(R.layout.player, container, false)

            // UI elements.
            backgroundImage = rootView!!.findViewById(R.id.player_background_image)
            playerLayout = rootView!!.findViewById(R.id.player_layout)
            titleView = rootView!!.findViewById(R.id.player_title)
            titleArrow = rootView!!.findViewById(R.id.player_title_arrow)
            remainingView = rootView!!.findViewById(R.id.player_remaining)
            elapsedView = rootView!!.findViewById(R.id.player_elapsed)
            seekBarView = rootView!!.findViewById(R.id.player_seek_bar)
            errorView = rootView!!.findViewById(R.id.player_error)
            errorCodeView = rootView!!.findViewById(R.id.player_error_code)

            progressView = rootView!!.findViewById(R.id.player_progress)
            overlayView = rootView!!.findViewById(R.id.player_overlay)
            startOverImageView = rootView!!.findViewById(R.id.player_start_over_image)
            playPauseView = rootView!!.findViewById(R.id.player_play_pause)
            jumpToLiveImageView = rootView!!.findViewById(R.id.player_jump_to_live_image)
            skipForwardView = rootView!!.findViewById(R.id.player_skip_fw)
            skipBackwardView = rootView!!.findViewById(R.id.player_skip_bw)
            miniEPGControlsButton = rootView!!.findViewById(R.id.player_extra_controls_btn_down)
            miniEPGControls = rootView!!.findViewById(R.id.player_mini_epg_layout)
            buttonsContainer = rootView!!.findViewById(R.id.player_button_container)
            infoRowView = rootView!!.findViewById(R.id.player_info_row)
            contentMarkersView = rootView!!.findViewById(R.id.player_content_marker)
            orderedIconsContainer = rootView!!.findViewById(R.id.ordered_icons_container)
            infoContainer = rootView!!.findViewById(R.id.player_info_container)
            playerActionsContainer = rootView!!.findViewById(R.id.player_actions_container)
            playerSubIcon = rootView!!.findViewById(R.id.player_sub_icon)
            playerQualityIcon = rootView!!.findViewById(R.id.player_quality_icon)
            recordingIcon = rootView!!.findViewById(R.id.player_recording_icon)
            castingTitle = rootView!!.findViewById(R.id.casting_title)
            minimizePlayerView = rootView!!.findViewById(R.id.minimize_player)
            playerUIMainLayout = rootView!!.findViewById(R.id.player_ui_main_layout)
            val context = rootView!!.context
            closeButton = rootView!!.findViewById(R.id.player_close)

            // Vector icons are recoloured path by path: VectorChildFinder sets the drawable on the
            // view and returns the named path, which is filled with the configured colour.
            ViewUtils.changeDrawableFillColor(VectorChildFinder(context, R.drawable.ico_close, closeButton)
                    .findPathByName("icon"), layoutConfig.iconColor)

            // Closing goes through the activity's back handling and so reaches onBackPressed
            // above, then logs a button click event.
            closeButton?.setOnClickListener {
                navigator.activity?.onBackPressed()
                Event(ApplicationEvent.ButtonClick)
                        .addDetail(ApplicationDetail.TrackId, "button_close").also(Log::event)
            }

            // Entering PiP from the button is refused while the not-subscribed error is shown.
            minimizePlayerView?.setOnClickListener {
                if(!isShowingNotSubscribedToChannelError) {
                    activity?.let { PIPUtils.Outside.enterOutsidePiPModeNow(it, false) }
                }
            }

            // Tapping the title opens the description page for whatever item is current at tap
            // time.
            rootView!!.findViewById<View>(R.id.player_title_container)
                    .setOnClickListener {
                        navigator.showDescriptionPage(item)
                        Event(ApplicationEvent.ButtonClick)
                                .addDetail(ApplicationDetail.TrackId, "button_more")
                                .also(Log::event)
                    }

            // Setup is posted so it runs after the button is attached; by then the not-subscribed
            // error flag reflects the current content.
            val mediaRouteButton = rootView!!.findViewById<MediaRouteButton>(R.id.player_cast)
            mediaRouteButton.post {
                if (!isShowingNotSubscribedToChannelError) {
                    navigator.activity?.setUpCastButton(mediaRouteButton)

                    val castContext = ChromecastUtils.getCastContext(context)

                    // If a session is already connected the cast UI is shown right away, since no
                    // CONNECTED transition will arrive; the listener is removed again in
                    // onDestroy.
                    if (castContext != null) {
                        if (castContext.castState == CastState.CONNECTED) {
                            showCastUi()
                        }
                        castContext.addCastStateListener(castStateListener)
                    }
                }
            }

            // The subtitle icon has two paths: the glyph takes the icon colour and its backing
            // shape takes the background colour, so it reads on any theme.
            val subtitlesDrawableFinder = VectorChildFinder(context, R.drawable.ic_subtitles, playerSubIcon)
            val subtitlesPath: VectorDrawableCompat.VFullPath? = subtitlesDrawableFinder.findPathByName("subtitles")
            ViewUtils.changeDrawableFillColor(subtitlesPath, layoutConfig.iconColor)

            val subtitlesBgPath: VectorDrawableCompat.VFullPath? = subtitlesDrawableFinder.findPathByName("subtitles_bg")
            ViewUtils.changeDrawableFillColor(subtitlesBgPath, layoutConfig.backgroundColor)

            val qualityDrawableFinder = VectorChildFinder(context, R.drawable.ic_quality, playerQualityIcon)
            val qualityVideoIcon: VectorDrawableCompat.VFullPath? = qualityDrawableFinder.findPathByName("video_quality")
            ViewUtils.changeDrawableFillColor(qualityVideoIcon, layoutConfig.iconColor)

            val recordingDrawableFinder = VectorChildFinder(context, R.drawable.ico_recording, recordingIcon)
            val vectorRecording0 = recordingDrawableFinder.findPathByName("icon_fill_0")
            ViewUtils.changeDrawableFillColor(vectorRecording0, layoutConfig.iconColor)
            val vectorRecording1 = recordingDrawableFinder.findPathByName("icon_fill_1")
            ViewUtils.changeDrawableFillColor(vectorRecording1, layoutConfig.iconColor)

            var drawableFinder = VectorChildFinder(context, R.drawable.ico_start_over, startOverImageView)
            val vectorReplay = drawableFinder.findPathByName("icon")
            ViewUtils.changeDrawableFillColor(vectorReplay, layoutConfig.iconColor)

            drawableFinder = VectorChildFinder(context, R.drawable.ico_watch_live, jumpToLiveImageView)
            val vectorLive = drawableFinder.findPathByName("icon")
            ViewUtils.changeDrawableFillColor(vectorLive, layoutConfig.iconColor)

            // The minimize icon uses setDrawableKeepingEvenOdd with the icon colour instead of
            // VectorChildFinder.
            Components.get(LayoutConfig::class.java)
                    .iconColor
                    .let {
                        ViewUtils.setDrawableKeepingEvenOdd(
                                minimizePlayerView,
                                R.drawable.ico_pip_player,
                                it
                        )
                    }

            drawableFinder = VectorChildFinder(context, R.drawable.ico_arrow_right_small, titleArrow)
            var vectorArrow = drawableFinder.findPathByName("icon")
            ViewUtils.changeDrawableFillColor(vectorArrow, layoutConfig.iconColor)

            drawableFinder = VectorChildFinder(context, R.drawable.ico_arrow_right_small, titleArrow)
            vectorArrow = drawableFinder.findPathByName("icon")
            ViewUtils.changeDrawableFillColor(vectorArrow, layoutConfig.iconColor)

            // The skip half-circles are sized for landscape whatever the current orientation:
            // height is the shorter screen side, width the longer. On a 1080 by 2340 screen,
            // height is 1080 and each view is 936 px wide (40% of 2340).
            val activity = activity
            if (activity != null) {
                val height = activity.window.decorView.height.coerceAtMost(activity.window.decorView.width)
                val width =
                    activity.window.decorView.height.coerceAtLeast(activity.window.decorView.width)
                val params = FrameLayout.LayoutParams((width * 0.4).toInt(), height)
                val forwardSkipView: SkippingHalfCircleView = rootView!!.findViewById(R.id.player_skip_fw_image)
                forwardSkipView.layoutParams = params
                // Only the forward view calls setLeft(false); the backward view is sized the same
                // way without that call.
                forwardSkipView.setLeft(false)
                forwardSkipView.setHeightPx(height)
                forwardSkipView.setWidthPx(width)

                val backwardSkipView: SkippingHalfCircleView = rootView!!.findViewById(R.id.player_skip_bw_image)
                backwardSkipView.layoutParams = params
                backwardSkipView.setHeightPx(height)
                backwardSkipView.setWidthPx(width)
            }

            var vectorIcon = rootView!!.findViewById<ImageView>(R.id.player_skip_fw_icon)
            vectorArrow = VectorChildFinder(context, R.drawable.ico_fw, vectorIcon)
                    .findPathByName("icon")
            ViewUtils.changeDrawableFillColor(vectorArrow, layoutConfig.iconColor)

            vectorIcon = rootView!!.findViewById(R.id.player_skip_bw_icon)
            vectorArrow = VectorChildFinder(context, R.drawable.ico_bw, vectorIcon)
                    .findPathByName("icon")
            ViewUtils.changeDrawableFillColor(vectorArrow, layoutConfig.iconColor)
            // Starts the spinner rotation so it is already animating when the first buffering
            // begins.
            ViewUtils.rotateImageView(context, progressView)
            // Recreated with each inflation because it binds to views inside the new root;
            // onDestroyView releases it.
            thumbnailSeeker = PlayerThumbnailSeeker(rootView!!, playbackManager)

        }
        // The old subscription is disposed first so repeated onCreateView calls never stack PiP
        // handlers.
        pipModeDisposable?.dispose()
        pipModeDisposable = PIPUtils.Outside.pipModeChangedSubject
                .subscribe { displayMode: PIPUtils.Outside.PlayerMode ->
                    updateMenuAndToolbar()
                    // The root can already be gone when a mode change arrives late, so the handler
                    // stops after refreshing the menu.
                    if (rootView == null) return@subscribe
                    when (displayMode) {
                        // In PiP the whole player UI is hidden; returning to fullscreen shows the
                        // video with controls hidden until the user taps.
                        PIPUtils.Outside.PlayerMode.PIP -> rootView!!.visibility = View.GONE
                        PIPUtils.Outside.PlayerMode.FULLSCREEN -> {
                            hidePlayerView()
                            rootView!!.visibility = View.VISIBLE
                            // A takeover that happened while in PiP is reported one second after
                            // returning; the flag is cleared inside the runnable so the alert
                            // appears once.
                            if (PIPUtils.Outside.showStreamWasTakenOverWhileInPiP) {
                                val handler = Handler()
                                handler.postDelayed({
                                    PIPUtils.Outside.showStreamWasTakenOverWhileInPiP = false
                                    navigator.showStreamWasTakenOverAlert(null)
                                }, 1000)
                            }
                        }
                    }
                }
        // PiP remote actions map RESUME to resume and every other action to pause, then the PiP
        // action state is refreshed through setPlaying.
        pipActionDisposable?.dispose()
        pipActionDisposable = PIPUtils.Outside.pipActionPressed
                .subscribe { action: PIPUtils.Outside.PipAction? ->
                    if (action == PIPUtils.Outside.PipAction.RESUME) {
                        playbackManager.resume()
                    } else {
                        playbackManager.pause()
                    }
                    activity?.let { PIPUtils.Outside.setPlaying(it) }
                }

        // The title may be at most as wide as the info container, recomputed on every layout pass
        // of that container.
        infoContainer?.addOnLayoutChangeListener { _: View?, left: Int, _: Int, right: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            titleView?.maxWidth = (right - left)
        }
        return rootView
    }

    /**
     * The callback is unregistered here so events cannot touch released views; onDestroy
     * unregisters it again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        playbackManager.unregisterCallback(playbackCallback)
        RxUtils.disposeSafely(hintsDisposable)
        thumbnailSeeker?.onDestroy()
    }

    /**
     * After fading the overlay out, the idle timers start only if no error text is showing, so an
     * error keeps the controls on screen.
     */
    protected fun hideOverlay() {
        overlayView?.animate()?.alpha(0f)?.withEndAction {
            run {
                overlayView?.visibility = View.GONE
                val error = errorView?.text?.toString()
                if (StringUtils.isBlank(error)) {
                    userInactivityDetector.start()
                    userInactivityDetectorForBingeWatching?.start()
                }
            }
        }
    }

    /**
     * Remembers the previous cast state so NOT_CONNECTED restarts local playback only on a real
     * disconnect from a connected session.
     */
    private var lastCastState = CastState.NOT_CONNECTED
    private val castStateListener = CastStateListener { state: Int ->
        Log.d(TAG, "Cast State changed [" + CastState.toString(state) + "]")

        // Cast changes are acted on only while a player is the current content fragment, but
        // lastCastState is updated in every case.
        if (navigator.contentFragment is ContentPlayerFragment<*>) {

            when (state) {
                // The saved cast position is in seconds and rewound by 5: a position of 125000 ms
                // stores 120, so casting resumes a few seconds earlier.
                CastState.CONNECTING -> {

                    // Stop player while switching to cast,
                    // otherwise the audio would be played on both devices.
                    Components
                            .get(SharedPreferencesHandler::class.java)
                            .saveCastPosition(TimeUnit.MILLISECONDS.toSeconds(position) - 5)
                            .onErrorComplete()
                            .subscribe()

                    playbackManager.stop()

                    ViewUtils.rotateImageView(context, progressView)
                    progressView?.visibility = View.VISIBLE
                }
                // Once connected, the local player is blanked and the subclass restarts playback
                // in cast mode; the keep-screen-on flag is dropped since the phone is only a
                // remote.
                CastState.CONNECTED -> {
                    hideMinimizeButton()
                    Log.d(TAG, "switching to Cast player")
                    showCastUi()
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    playbackManager.blank()
                    startPlayback(true)
                }
                // On disconnect from a connected session the resume position is saved the same
                // way, 5 seconds back, and local playback restarts.
                CastState.NOT_CONNECTED -> if (lastCastState == CastState.CONNECTED) {
                    Components
                            .get(SharedPreferencesHandler::class.java)
                            .saveResumePosition(TimeUnit.MILLISECONDS.toSeconds(position) - 5)
                            .onErrorComplete()
                            .subscribe()

                    Log.d(TAG, "switching to default player")

                    castingTitle?.visibility = View.GONE
                    userInactivityDetectorForBingeWatching?.start()
                    backgroundImage?.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                    startPlayback(false)
                }
                CastState.NO_DEVICES_AVAILABLE -> {}
            }
        }
        // Updated after handling so the NOT_CONNECTED branch sees the state that came before this
        // one.
        lastCastState = state
    }

    /**
     * Shows the controls permanently while casting: the idle timers are stopped, and started is
     * cleared so the next doStart skips the stop-and-wait and double taps no longer seek.
     */
    private fun showCastUi() {
        val activity: Activity = activity
                ?: return
        val context: Context = context
                ?: return
        if (isDetached) {
            return
        }
        showPlayerView()
        userInactivityDetector.stop()
        userInactivityDetectorForBingeWatching?.stop()
        setBingeWatchingInactivity(false)

        started = false

        val castContext = ChromecastUtils.getCastContext(context)
        if (castContext != null) {
            val castSeccion = castContext.sessionManager.currentCastSession
            if (castSeccion != null) {
                val castDevice = castSeccion.castDevice
                if (castDevice != null) {
                    // The device's friendly name is passed as the device_name parameter of the
                    // cast hint translation.
                    castingTitle?.text = translator.get(
                            "FEATURE_CAST_SENDER_HINT",
                            object : HashMap<String, String>() {
                                init {
                                    put("device_name", castDevice.friendlyName)
                                }
                            }
                    )
                    castingTitle?.visibility = View.VISIBLE
                }
            }
        }
        updateCastBackground()
    }

    /**
     * Loads the item's background artwork behind the cast UI. Loaded art gets alpha 173 and the
     * fallback on failure gets alpha 205, both on Drawable's 0 to 255 scale, so the fallback is
     * drawn more opaque. Both listener methods return false, so Glide continues its normal
     * handling.
     */
    private fun updateCastBackground() {
        val context: Context = context
                ?: return
        val item = item
                ?: return
        Glide.with(context)
                .load(item)
                .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Background)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                        // The fragment may have detached before the load failed, so the fallback
                        // is applied only with a live context.
                        if (this@ContentPlayerFragment.context != null) {
                            ContextCompat.getDrawable(context, R.drawable.landscape_fallback)
                                    ?.let { expandedImage ->
                                        expandedImage.alpha = 205
                                        backgroundImage?.setImageDrawable(expandedImage)
                                    }
                        }
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .into(object : CustomTarget<Drawable?>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        resource.alpha = 173
                        backgroundImage?.setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
    }

    /**
     * Players always request landscape as their initial orientation.
     */
    override fun getInitialOrientation(): Int {
        return Configuration.ORIENTATION_LANDSCAPE
    }

    override fun hasMiniControl(): Boolean {
        return false
    }

    /**
     * Runs after the views exist: it applies theme colours, wires buttons, registers for playback
     * events, starts the start-time trace and sets up the overlay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigator.hideMiniControl()
        // Falls back to 0 without a context, which makes only a motionless tap count as a click.
        clickActionThreshold = context?.resources?.getDimensionPixelOffset(R.dimen.epg_click_threshold)?.toFloat() ?: 0f

        remainingView?.setTextColor(layoutConfig.fontColor)
        elapsedView?.setTextColor(layoutConfig.fontColor)
        errorView?.setTextColor(layoutConfig.fontColor)
        errorCodeView?.setTextColor(layoutConfig.fontColor)
        errorView?.setLinkTextColor(layoutConfig.linkColor)

        startOverImageView?.setOnClickListener {
            // Jumps back to the content start plus any pre-padding: at position 600000 with start
            // 100000 and no padding the jump is -500000; with 60000 of padding it is -440000,
            // landing a minute after start.
            jumpFromUser(-(position - playbackManager.currentDetails.start - itemPrePadding))
            seekBarView?.update(playbackManager.currentDetails)

            Event(ApplicationEvent.ButtonClick)
                .addDetail(ApplicationDetail.TrackId, "button_start_over")
                .also(Log::event)
        }

        // States other than Paused and Playing are ignored so taps during buffering or errors have
        // no effect.
        playPauseView?.setOnClickListener { playPauseView: View ->
            when (playbackManager.currentStatus?.state) {
                PlaybackState.Paused -> resumeFromUser()
                PlaybackState.Playing -> pauseFromUser()
                else -> {}
            }

            Event(ApplicationEvent.ButtonClick)
                    .addDetail(ApplicationDetail.TrackId, "button_play_pause")
                    .also(Log::event)
        }
        // The seek bar is wired before the callback is registered, so progress updates during
        // playback reach seekBarListener.
        seekBarView?.setProgressBarListener(seekBarListener)
        playbackManager.registerCallback(playbackCallback)
        // Touches on the scroll view drive single-tap toggling and double-tap skipping through
        // PlayerOnTouchListener.
        val scrollView = rootView!!.findViewById<View>(R.id.player_scroll_view)
        val listener = PlayerOnTouchListener()
        listener.scrollView = scrollView
        scrollView.setOnTouchListener(listener)

        // Down arrow for Mini EPG
        val drawableFinder = VectorChildFinder(context, R.drawable.ico_arrow_down, miniEPGControlsButton)
        val vectorArrow = drawableFinder.findPathByName("icon")
        ViewUtils.changeDrawableFillColor(vectorArrow, layoutConfig.iconColor)

        // Starts the start-time trace that onPlaybackStarted stops when the first start command
        // succeeds.
        logKpi()

        // Every player except replay switches time-shift off in ChromecastUtils.
        if (this !is ReplayPlayerFragment) {
            ChromecastUtils.setTimeShift(false)
        }
        titleView?.setTextColor(layoutConfig.fontColor)
        infoRowView?.setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.fontColor, (0.7f)))
        castingTitle?.setTextColor(layoutConfig.fontColor)

        // With no item yet, only the title is set, to the no-info translation.
        item?.let { updateDetails(it) } ?: updateTitle(null)
        showHints()

        seekBarView?.resetSeekBar()
        // Set up last, so the overlay and the idle timers it stops reflect the final casting and
        // mini EPG state.
        setupPlayerOverlay()
    }

    //region Player callback for responding user interaction with the seekbar
    protected open fun seekBarEndReached() {
        /** nothing to do here */
    }

    /**
     * Get the pre/post padding of the current content.
     * We ignore it with the seekBar by default, but we use different padding based on which controls we use (e.g. doubleClick)
     */
    protected open val itemPrePadding: Long
        get() = 0

    /**
     * Keeps the time labels, start-over button and bookmark in step with the seek bar, and turns
     * user drags into seeks.
     */
    protected var seekBarListener: SeekBarView.SeekBarListener = object : SeekBarView.SeekBarListener {
        override fun onPrimaryProgressChanged(newPos: Long, begin: Long, end: Long, fromUser: Boolean) {
            // With begin 100000, newPos 225000 and end 400000, elapsed is 125000 and shows as
            // "02:05", while remaining is 175000 and shows as "-02:55".
            val elapsed: Long = newPos - begin
            val remaining: Long = end - newPos

            // Only positions past the beginning are remembered as the bookmark for
            // restoreProgress.
            if (elapsed > 0) {
                restoreBookmarkPos = newPos
            }
            // The start-over button follows seekability on every tick, so it can appear or vanish
            // mid-stream.
            startOverImageView?.visibility = if (playbackManager.currentDetails.canSeek()) View.VISIBLE else View.GONE

            // The hour field appears only once an hour has passed: 3725000 ms has toHours 1 and
            // prints "1:02:05", while 125000 ms prints "02:05".
            if (TimeUnit.MILLISECONDS.toHours(elapsed) == 0L) {
                elapsedView?.text = PLAYED_TIME_2.format(elapsed)
            } else {
                elapsedView?.text = PLAYED_TIME_1.format(elapsed)
            }

            if (TimeUnit.MILLISECONDS.toHours(remaining) == 0L) {
                remainingView?.text = LEFT_TIME_2.format(remaining)
            } else {
                remainingView?.text = LEFT_TIME_1.format(remaining)
            }

            // Subclasses are told when progress reaches or passes the end; the default does
            // nothing.
            if (newPos >= end) {
                seekBarEndReached()
            }
            // Only drags by the user seek; automatic updates just redraw the labels.
            if (fromUser) {
                seekFromUser(newPos)
            }
        }

        // Label shown while dragging, in the same format as the elapsed view.
        override fun getProgressTime(newPos: Long, begin: Long, end: Long): String {
            val elapsed: Long = newPos - begin
            return if (TimeUnit.MILLISECONDS.toHours(elapsed) == 0L) {
                PLAYED_TIME_2.format(elapsed)
            } else {
                PLAYED_TIME_1.format(elapsed)
            }
        }
    }

    /**
     * Called when the binge watching point is reached and no `Binge Watching` popup is shown yet.
     * Players supporting the `Binge Watching` feature override it.
     * */
    protected open fun showBingeWatching() {

    }

    /**
     * The `Binge Watching` popup of the player, if shown.
     * */
    protected var bingeWatchingPopup: BingeWatchingPopup? = null
    //endregion

    private fun startBingeWatchingCounter() {
        // The countdown is restarted only while the popup is in its during-binge-watching state.
        if (bingeWatchingPopup?.bingeWatchingState == BingeWatchingPopup.BingeWatchingState.DuringBingeWatching) {
            bingeWatchingPopup?.countDownTimer?.start()
        }
    }

    /**
     * Freezes seek bar auto updates, shows the spinner and hides errors while waiting for data;
     * the binge countdown is paused and the minimize button hidden.
     */
    protected open fun onBuffering() {
        seekBarView?.stopAutoUpdate()
        // Rotation is started only if the spinner is not already showing, so repeated buffering
        // events do not restart the animation.
        if (progressView == null || progressView!!.visibility != View.VISIBLE) {
            ViewUtils.rotateImageView(context, progressView)
            progressView?.visibility = View.VISIBLE
        }
        errorView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        errorCodeView?.visibility = View.GONE

        // Ensure that binge watching popup's countdown timer stops.
        if (bingeWatchingPopup?.bingeWatchingState == BingeWatchingPopup.BingeWatchingState.DuringBingeWatching) {
            bingeWatchingPopup?.countDownTimer?.cancel() // This should only be called in the fragments where the `Binge Watching` feature works.
        }

        // The minimize button stays hidden until onBufferingEnd or onPlaybackStarted shows it
        // again.
        hideMinimizeButton()
    }

    /**
     * forceBuffering keeps the spinner and a frozen seek bar during a connection failure, even if
     * the player reports buffering ended.
     */
    protected open fun onBufferingEnd() {
        hideOverlay()

        if (!forceBuffering) {
            seekBarView?.startAutoUpdate()
            progressView?.clearAnimation()
            progressView?.visibility = View.GONE
        }
        startBingeWatchingCounter()
        showMinimizeButton()
    }

    private var stopDisposable: Disposable? = null
    private var deviceInfoDisposable: Disposable? = null
    private var recordingDisposable: Disposable? = null
    private var hintsDisposable: Disposable? = null
    private var heartbeatDisposable: Disposable? = null
    private var hintsPopup: HintsPopup? = null
    /**
     * Holds the id returned by the last stop() from doStart; command callbacks compare against it
     * to recognise that stop.
     */
    private var stopCommand = Long.MIN_VALUE
    /**
     * Set by onPlaybackStarted and cleared by showCastUi; doStart stops before restarting only
     * when set, and double taps need it.
     */
    private var started = false
    private var pipModeDisposable: Disposable? = null
    private var pipActionDisposable: Disposable? = null
    /**
     * Holds the recording button's subscriptions; onDestroy clears them, which disposes them.
     */
    private val recordingButtonDisposables = CompositeDisposable()

    /**
     * Shows the hints popup once per user, five seconds after the player opens, unless the player
     * is no longer the content fragment or is in PiP.
     */
    protected fun showHints() {
        if (!canShowPlayerHint()) {
            return
        }

        // An earlier pending request is disposed so only the latest delayed check can show hints.
        RxUtils.disposeSafely(hintsDisposable)

        item?.let {
            // Broadcasts without replay get no hints, as the replay controls would not apply.
            if (it is Broadcast && !it.hasReplay) {
                return
            }

            // The stored flag is read on the io scheduler after a 5 second delay and handled on
            // the main thread.
            Components
                    .get(SharedPreferencesHandler::class.java)
                    .showHintsInPlayer
                    .delay(5, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Boolean> {
                        override fun onSuccess(shouldShowHints: Boolean) {
                            if (!canShowPlayerHint()) {
                                // Activity is not the content player anymore
                                return
                            }
                            // A disposed request means the view was torn down or a newer request
                            // replaced it, so the popup must not appear.
                            if (hintsDisposable?.isDisposed == true) {

                                // Don't show hint popup if it's disposed.
                                return
                            }

                            if (shouldShowHints) {
                                hidePlayerView()
                                userInactivityDetector.stop()
                                userInactivityDetectorForBingeWatching?.stop()
                                setBingeWatchingInactivity(false)

                                val context = context
                                if (context != null) {
                                    // Acknowledging the hints stores false, so later players skip
                                    // the popup.
                                    hintsPopup = HintsPopup(context) {
                                        Components
                                                .get(SharedPreferencesHandler::class.java)
                                                .setShowHintsInPlayer(false)
                                                .onErrorComplete().subscribe()
                                        hintsPopup?.dismiss()
                                    }
                                    hintsPopup?.setOnDismissListener {
                                        if (tv.caldelio.threeready.api.generic.helper.DeviceUtils.isForeground(context)) {
                                            // Do not show player UI if we are in background.
                                            backgroundImage?.visibility = View.GONE
                                            showPlayerView()
                                            userInactivityDetector.start()
                                            userInactivityDetectorForBingeWatching?.start()
                                        }
                                    }
                                    hintsPopup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
                                }
                                // The background image stays visible behind the popup until it is
                                // dismissed.
                                backgroundImage?.visibility = View.VISIBLE
                            }
                        }

                        // The subscription is kept so onDestroyView, onDestroy or the next
                        // showHints can cancel the pending popup.
                        override fun onSubscribe(d: Disposable) {
                            hintsDisposable = d
                        }

                        override fun onError(e: Throwable) {
                            Log.e(
                                    this.TAG,
                                    "Failed to retrieve boolean value " +
                                            "if we should display the hints from shared preferences.", e
                            )
                        }
                    })
        }
    }

    /**
     * Hints are shown only while the navigator's content fragment is a player and PiP is off.
     */
    private fun canShowPlayerHint(): Boolean {
        return Components.get(Navigator::class.java).contentFragment is ContentPlayerFragment<*> && !PIPUtils.Outside.isInPipMode
    }

    /**
     * Refreshes every part of the UI for a newly loaded item, in the order title, info row,
     * markers, icons, top buttons; subclasses call it when the item changes.
     */
    protected open fun updateDetails(item: TItem?) {
        updateTitle(item)
        updateInfoRow(item)
        updateContentMarkers(item)
        updateOrderedIcons(item)
        updateTopButtons(item)

        if (isCasting) {
            // A new item is loaded for casting, hide the progress spinner.
            progressView?.clearAnimation()
            progressView?.visibility = View.GONE

            // Refresh background.
            updateCastBackground()
        }

        // Update new content info in NPAW on playback.
        item?.let {
            // The NPAW wrapper is told about every non-null item so analytics report the content
            // being played.
            Components.get(ElisaNpawWrapper::class.java)
                    .updateContentInfo(it)
        }

    }

    /**
     * Update the title of the player UI.
     * @param item The currently playable content item.
     */
    protected fun updateTitle(item: TItem?) {
        // Prefers the series title, then the item's own title, then the no-info translation when
        // there is no item.
        val title = item?.getSeriesTitle()
                ?: (item as BaseContentItem?)?.title
                ?: translator.get("PLAYER_NO_INFO")

        titleView?.text = title
        // The width is reset to wrap_content so a shorter title does not keep the previous title's
        // width.
        titleView?.layoutParams = titleView?.layoutParams?.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
      * When the item is updated, the content marker have to be updated too, we can do
      * the update in the concrete fragment that knows what to do with the exact item and
      * implements this method.
      *
      * @param item        the item that we should use to update the UI
      */
    protected open fun updateContentMarkers(item: TItem?) {
        // The default hides the markers; subclasses that support them override this.
        contentMarkersView?.visibility = View.GONE
    }

    /**
     * Update the info text row of the player UI.
     * @param item The currently playable content item.
     */
    protected open fun updateInfoRow(item: TItem?) {
        // Only non-broadcast items with a series title contribute a season and episode entry;
        // otherwise the row is set to empty text.
        val infoItems = arrayListOf<String>()
        if (item !is Broadcast && item?.getSeriesTitle() != null) {
            infoItems.add(item.getTitleWithSeasonEpisode(translator, item.getSeriesTitle(), " "))
        }
        infoRowView?.text = TextUtils.join("  I  ", infoItems)
    }

    /**
     * Shows the error UI for a failed command. Popups are dismissed first, and while casting
     * nothing else changes.
     */
    protected open fun onPlaybackError(reason: FailureReason) {
        dismissPopupWindows()
        hideMinimizeButton()

        if (isCasting) return // ignore any error when casting.

        showPlayerView()
        // The next successful start will jump back to the bookmark saved by the seek bar.
        restoreProgress = true
        userInactivityDetector.stop()
        userInactivityDetectorForBingeWatching?.stop()
        setBingeWatchingInactivity(false)
        jumpToLiveImageView?.visibility = View.GONE
        startOverImageView?.visibility = View.GONE
        playPauseView?.visibility = View.GONE

        // During a connection failure the spinner keeps running because forceBuffering is still
        // set from the earlier failure.
        if (!forceBuffering) {
            progressView?.clearAnimation()
            progressView?.visibility = View.GONE
        }
        seekBarView?.update(playbackManager.currentDetails)
        // The activity's player background is shown behind the error.
        val background = playerBackground
        background?.visibility = View.VISIBLE
        errorCodeView?.visibility = View.VISIBLE

        // Connection failures first look like buffering: the spinner is forced, error views stay
        // hidden and playback pauses. After displayNotificationDelay the offline dialog and any
        // stored error text appear and the flags are cleared.
        if (reason == FailureReason.ConnectionFailure) {
            forceBuffering = true
            delayErrorMessage = true
            onBuffering()
            playbackManager.pause()

            // preparingError makes repeated failures within the delay share one scheduled reveal.
            if (!preparingError) {
                preparingError = true

                val delay = Components.get(PlayerSettings::class.java).displayNotificationDelay
                navigator.activity?.resetOfflineError()

                navigator.activity?.offlineErrorHandler?.postDelayed({

                    if (!PIPUtils.Outside.isInPipMode) {
                        navigator.activity?.setOfflineDialog(true, true)
                    }
                    // The runnable reads lastErrorMessage and lastErrorCode when it runs, so it
                    // shows the error set at the end of this method.
                    if (!StringUtils.isBlank(lastErrorMessage)) {
                        errorView?.visibility = View.VISIBLE
                    }

                    if (!StringUtils.isBlank(lastErrorCode)) {
                        errorCodeView?.visibility = View.VISIBLE
                    }
                    // Clearing the flags lets the spinner stop on the next buffering end and lets
                    // later errors show at once.
                    forceBuffering = false
                    delayErrorMessage = false
                    preparingError = false
                }, delay)
            }
        }
        // Each reason maps to a translation key; reasons in the same group share a message.
        when (reason) {
            FailureReason.Delayed,
            FailureReason.Cancelled -> setErrorMessage(translator.get("ERR_CATEGORY_DELAYED"))
            FailureReason.Internal -> setErrorMessage(translator.get("ERR_CATEGORY_INTERNAL"))
            FailureReason.TimedOut,
            FailureReason.ConnectionFailure -> setErrorMessage(translator.get("ERR_CATEGORY_TIMEOUT"))
            FailureReason.Invalid -> setErrorMessage(translator.get("ERR_CATEGORY_INVALID"))
            FailureReason.Bandwidth -> setErrorMessage(translator.get("ERR_CATEGORY_BANDWIDTH"))
            FailureReason.Drm -> setErrorMessage(translator.get("ERR_CATEGORY_DRM"))
            FailureReason.External,
            FailureReason.Unresolved -> setErrorMessage(translator.get("ERR_CATEGORY_EXTERNAL"))
            // A device limit also signs the user out through the navigator.
            FailureReason.DeviceLimitReached -> {
                setErrorMessage(translator.get("ERR_CATEGORY_DEVICE_LIMIT_REACHED"))
                navigator.showSignedOutAlert()
            }
            // The registered devices are fetched for the stream-limit alert; playback stops in
            // both outcomes, and without a list the alert is shown with null.
            FailureReason.StreamLimitReached -> {
                Log.d(TAG, "Stream Management: Stream limit has been reached.")

                dismissPopupWindows()
                deviceInfoDisposable = Components.get(DrmHandler::class.java)
                        .registeredDevicesObs
                        .subscribe({
                            playbackManager.stop()
                            navigator.showStreamLimitReachedAlert(it)
                        }, {
                            Log.e(TAG, "Could not receive registered devices. Error: ${it.message}")
                            playbackManager.stop()
                            navigator.showStreamLimitReachedAlert(null)
                        })
            }
            // Text is set directly rather than through setErrorMessage, so lastErrorMessage and
            // the error view's visibility stay as they were; two alerts are shown.
            FailureReason.StreamReplaced -> {
                playbackManager.stop()
                navigator.showStreamWasTakenOverAlert(null) // Don't wait for user to display an alert that the stream has been taken over from this device.
                errorView?.text = translator.get("ERR_PLAYER_GENERIC_MESSAGE")
                navigator.showUnknownDeviceAlert()
                hideOverlay()
            }

            // Only the text changes here; the unknown-device alert carries the message to the
            // user.
            FailureReason.UnknownDevice -> {
                errorView?.text = translator.get("ERR_PLAYER_GENERIC_MESSAGE")

                navigator.showUnknownDeviceAlert()
                hideOverlay()
            }
            else -> setErrorMessage(translator.get("ERR_PLAYER_GENERIC_MESSAGE"))
        }

        // The code line is the ERR_CODE translation followed by a space and reason.code, and it is
        // stored for the delayed reveal.
        lastErrorCode = String.format("%1\$s %2\$s", translator.get("ERR_CODE"), reason.code)
        // During the connection-failure delay the code view stays hidden until the scheduled
        // reveal runs.
        errorCodeView?.visibility = if (delayErrorMessage) View.GONE else View.VISIBLE
        errorCodeView?.text = lastErrorCode
    }

    /**
     * Update the content of the top right action buttons.
     * Dismisses the open option popups.
     * @param item The currently playable content item.
     */
    private fun updateTopButtons(item: TItem?) {
        // Open option popups are closed because their content belonged to the previous item; the
        // idle timers are restarted for the new one.
        audioAndSubtitleOptionsPopup?.dismiss()
        recordingOptions?.dismiss()

        navigator.clearDialog(true)
        userInactivityDetector.start()
        userInactivityDetectorForBingeWatching?.start()

        updateAudioSubtitleButton()
        updateVideoQualityButton()
        updateRecordingButton(item)

        // Only broadcasts with an event id are observed; any earlier observer is disposed so just
        // one event is watched.
        val broadcast = item as? Broadcast

        // Observe on recording state change and update the recording options.
        broadcast?.eventId?.let { eventId ->
            RxUtils.disposeSafely(recordingDisposable)
            recordingDisposable = ChangeNotifier.observe(ChangeNotifier.recordingUri(eventId))
                    .subscribe {
                        Log.d(TAG, "Recording changed for event: $eventId")
                        // The handler reads this.item, so it uses whatever item is current when
                        // the change arrives.
                        updateRecordingButton(this.item)
                    }
        }
    }

    /**
     * Shows the recording button only when RecordingButtonManager returns a model for a broadcast,
     * and hides it otherwise. Nothing runs once the fragment is detached.
     */
    open fun updateRecordingButton(item: TItem?) {
        if (isDetached || context == null) return

        val broadcast = item as? Broadcast
        val buttonModel = if (broadcast != null) {
            RecordingButtonManager
                    .getRecordingButton(
                            broadcast,
                            broadcast.eventId,
                            true,
                            recordingButtonDisposables,
                            requireContext()
                    )
        } else {
            null
        }

        if (buttonModel != null) {
            recordingIcon?.visibility = View.VISIBLE
            // A fresh options popup is built on every update so it shows the newest recording
            // state.
            recordingOptions = RecordingOptions(context, listOf(buttonModel))

            recordingIcon?.setOnClickListener {
                if(!isShowingNotSubscribedToChannelError) {
                    userInactivityDetector.stop()
                    userInactivityDetectorForBingeWatching?.stop()
                    setBingeWatchingInactivity(false)

                    recordingOptions?.isOutsideTouchable = true
                    // Dismissing the recording options hides the controls and restarts the idle
                    // timers.
                    recordingOptions?.setOnDismissListener {
                        hidePlayerView()
                        userInactivityDetector.start()
                        userInactivityDetectorForBingeWatching?.start()
                    }

                    if (DeviceUtils.isTablet(context)) {
                        // On tablets the popup drops down right-aligned under the icon: shifted
                        // left by its own width less 15 dp and down 10 dp. Phones show it centred.
                        recordingOptions?.showAsDropDown(recordingIcon, -recordingOptions!!.measuredWidth + Utils.convertDpToPixel(context, 15f).toInt(), Utils.convertDpToPixel(context, 10f).toInt(), Gravity.END or Gravity.TOP)
                    } else {
                        recordingOptions?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
                    }

                    Event(ApplicationEvent.ButtonClick)
                        .addDetail(ApplicationDetail.TrackId, "button_recording")
                        .also(Log::event)
                }
            }
        } else {
            recordingIcon?.visibility = View.GONE
        }
    }

    /**
     * Interface callback for on player meta info changed.
     */
    protected open fun onPlaybackMetaInfoChanged() {
        // Track lists may change with meta info, so both track buttons are rebuilt.
        updateAudioSubtitleButton()
        updateVideoQualityButton()
    }

    /**
     * Interface callback for on player started.
     */
    protected open fun onPlaybackStarted() {
        // Runs on every successful start: the bookmark is restored, the start-time trace is
        // stopped, and all error and buffering state from earlier failures is cleared.
        restoreProgress()
        Components.get(KpiMeasurements::class.java).stop("video_start_time")
        started = true
        navigator.activity?.resetOfflineError()
        forceBuffering = false
        delayErrorMessage = false
        lastErrorMessage = ""
        lastErrorCode = ""
        userInactivityDetector.start()
        progressView?.clearAnimation()
        progressView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        val background = playerBackground
        background?.visibility = View.GONE

        errorCodeView?.visibility = View.GONE
        userInactivityDetector.reset()
        setBingeWatchingInactivity(false)
        updateControlsVisibility()
        // Seek-bar touches reset the idle timers, feed the thumbnail seeker, and fade the other
        // controls for the drag; non-seekable streams get none of this.
        if (playbackManager.currentDetails.canSeek()) {
            seekBarView?.setOnTouchListener { v: View, event: MotionEvent ->
                userInactivityDetector.reset()
                userInactivityDetectorForBingeWatching?.reset()
                setBingeWatchingInactivity(false)

                thumbnailSeeker?.onMotionEvent(event)

                when (event.action) {
                    // Other controls fade out within 10 ms on touch-down and reappear at once on
                    // release.
                    MotionEvent.ACTION_DOWN -> hideEveryPlayerItemExceptSeekbarView(10)
                    MotionEvent.ACTION_UP -> showEveryPlayerItem(0)
                }
                // The lambda returns performClick's result, which decides whether the touch counts
                // as consumed.
                v.performClick()
            }
        }

        var details: PlaybackDetails?

        selectedAudioTrack?.let {
            // A remembered audio choice is applied again only when the new stream's current track
            // index differs.
            details = playbackManager.currentDetails
            if (details?.currentAudioTrack?.index != it.index) {
                playbackManager.selectAudioTrack(it.language, it.role, it.channelCount)
            }
        }

        selectedSubtitleTrack?.let {
            details = playbackManager.currentDetails
            if (details?.currentSubtitleTrack?.index != selectedSubtitleTrack?.index) {
                playbackManager.selectSubtitleTrack(selectedSubtitleTrack?.language, selectedSubtitleTrack?.role)
            }
        }

        // Without a remembered video choice, automatic quality is requested with zero quality and
        // bitrate.
        selectedVideoTrack?.let {
            if (playbackManager.currentDetails?.currentVideoTrack?.index != it.index) {
                playbackManager.selectVideoTrack(it.isAuto, it.quality, it.bitrate)
            }
        } ?: run {
            playbackManager.selectVideoTrack(true, 0, 0)
        }

        // The track buttons are rebuilt last so they reflect the tracks after the selections
        // above.
        showMinimizeButton()

        updateAudioSubtitleButton()
        updateVideoQualityButton()
    }

    /**
     * The icon is shown only when the stream has audio tracks; subtitle tracks alone do not make
     * it appear.
     */
    protected fun updateAudioSubtitleButton() {
        if (playerSubIcon == null) {
            return
        }

        val audioTracks = playbackManager.currentDetails?.audioTracks

        if (audioTracks == null || audioTracks.isEmpty()) {
            playerSubIcon?.visibility = View.GONE
            return
        }

        playerSubIcon?.visibility = View.VISIBLE
        playerSubIcon?.setOnClickListener {
            if(!isShowingNotSubscribedToChannelError) {
                userInactivityDetector.stop()
                userInactivityDetectorForBingeWatching?.stop()
                setBingeWatchingInactivity(false)

                // The popup is built from the current details on every tap, so it lists the tracks
                // of the stream playing now.
                playbackManager.currentDetails?.let { details ->
                    audioAndSubtitleOptionsPopup = AudioAndSubtitleOptions(context,
                        details.audioTracks,
                        details.currentAudioTrack,
                        details.subtitleTracks,
                        details.currentSubtitleTrack)
                }

                audioAndSubtitleOptionsPopup?.isOutsideTouchable = true
                audioAndSubtitleOptionsPopup?.setOnDismissListener {
                    userInactivityDetector.start()
                    userInactivityDetectorForBingeWatching?.start()
                }

                val context = context
                if (context != null && DeviceUtils.isTablet(context)) {
                    // Tablets anchor the popup under the icon with dimension-based offsets; phones
                    // centre it on the root view.
                    val xOffset = context.resources.getDimension(R.dimen.popup_audio_subtitle_horizontal_offset).toInt()
                    val verticalOffset = context.resources.getDimension(R.dimen.popup_vertical_offset).toInt()
                    audioAndSubtitleOptionsPopup?.showAsDropDown(playerSubIcon, xOffset, verticalOffset)
                } else {
                    audioAndSubtitleOptionsPopup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
                }

                // The chosen audio track is remembered so onPlaybackStarted can re-apply it after
                // a restart.
                audioAndSubtitleOptionsPopup?.setOnAudioSelectedListener { _, audioTrack, _ ->
                    selectedAudioTrack = audioTrack
                    playbackManager.selectAudioTrack(selectedAudioTrack?.language, selectedAudioTrack?.role, selectedAudioTrack?.channelCount ?: 0)
                    audioAndSubtitleOptionsPopup?.dismiss()
                }

                audioAndSubtitleOptionsPopup?.setOnSubtitleSelectedListener { _, subtitleTrack, _ ->
                    if (subtitleTrack.isNone) {
                        return@setOnSubtitleSelectedListener
                    }

                    selectedSubtitleTrack = subtitleTrack
                    playbackManager.selectSubtitleTrack(subtitleTrack.language, selectedSubtitleTrack?.role)
                    audioAndSubtitleOptionsPopup?.dismiss()
                }

                Event(ApplicationEvent.ButtonClick)
                        .addDetail(ApplicationDetail.TrackId, "button_audio_subtitle")
                        .also(Log::event)
            }
        }
    }

    /**
     * Mirrors the audio/subtitle button for video tracks: hidden without tracks, otherwise opens a
     * quality popup built from the current details.
     */
    protected fun updateVideoQualityButton() {
        if (playerQualityIcon == null) {
            return
        }

        val videoTracks = playbackManager.currentDetails?.videoTracks

        if (videoTracks == null || videoTracks.isEmpty()) {
            playerQualityIcon?.visibility = View.GONE
            return
        }

        playerQualityIcon?.visibility = View.VISIBLE
        playerQualityIcon?.setOnClickListener {
            if(!isShowingNotSubscribedToChannelError) {
                userInactivityDetector.stop()
                userInactivityDetectorForBingeWatching?.stop()
                setBingeWatchingInactivity(false)

                playbackManager.currentDetails?.let { details ->
                    videoQualityOptionsPopup = VideoQualityOptions(context,
                            details.videoTracks,
                            details.currentVideoTrack)
                }

                videoQualityOptionsPopup?.isOutsideTouchable = true
                videoQualityOptionsPopup?.setOnDismissListener {
                    userInactivityDetector.start()
                    userInactivityDetectorForBingeWatching?.start()
                }

                if (DeviceUtils.isTablet(context)) {
                    val xOffset = context?.resources?.getDimension(R.dimen.popup_video_horizontal_offset)?.toInt() ?: 0
                    val verticalOffset = context?.resources?.getDimension(R.dimen.popup_vertical_offset)?.toInt() ?: 0

                    videoQualityOptionsPopup?.showAsDropDown(playerSubIcon, xOffset, verticalOffset)
                } else {
                    videoQualityOptionsPopup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
                }

                // The chosen track is remembered for re-application; a null track is stored but no
                // selection is sent.
                videoQualityOptionsPopup?.setOnVideoQualitySelectedListener { _, videoTrack, _ ->
                    selectedVideoTrack = videoTrack
                    videoTrack?.let { track -> playbackManager.selectVideoTrack(track.isAuto, track.quality, track.bitrate) }
                    videoQualityOptionsPopup?.dismiss()
                }

                Event(ApplicationEvent.ButtonClick)
                        .addDetail(ApplicationDetail.TrackId, "button_video_quality")
                        .also(Log::event)
            }
        }
    }

    private var videoQualityOptionsPopup : VideoQualityOptions? = null

    /**
     * Closes every popup this class may have open; the hints and binge-watching popups are
     * included so they don't outlive the screen.
     */
    fun dismissPopupWindows() {
        audioAndSubtitleOptionsPopup?.dismiss()
        recordingOptions?.dismiss()
        hintsPopup?.dismiss()
        bingeWatchingPopup?.dismiss()
    }

    /**
     * Checks connectivity, keeps the screen on unless casting, restarts the idle timers and, when
     * needed, restarts playback through doStart.
     */
    override fun onStart() {
        super.onStart()

        // When the forced check finds no connection, the offline dialog is shown; the changed flag
        // is passed along.
        Components.get(InternetStateReceiver::class.java).forceInternetCheck({ available, changed ->
            if (!available) {
                navigator.activity?.setOfflineDialog(true, changed)
            }
        }, false)

        if (!isCasting) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        userInactivityDetector.start()
        userInactivityDetectorForBingeWatching?.start()
        // Playback restarts when coming from the mini EPG or when the player was not left paused;
        // the mini EPG flag is one-shot.
        if (openedFromMiniEPG || playbackManager.currentStatus.state != PlaybackState.Paused) {
            openedFromMiniEPG = false
            doStart(isCasting)
        }
        updateControlsVisibility()
        startBingeWatchingCounter()
    }

    protected var openedFromMiniEPG = false

    /**
     * A fresh start is direct, but once playback has started the old stream is stopped first and
     * startPlayback waits until stopSubject reports that stop. The heartbeat error subscription is
     * renewed on each call.
     */
    private fun doStart(isCasting: Boolean) {
        RxUtils.disposeSafely(stopDisposable)
        if (started) {
            stopCommand = playbackManager.stop()
            // stopSubject emits from the playback callback for the matching stop id, whether the
            // stop succeeded or failed, and the restart runs on the main thread.
            stopDisposable = stopSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<String> {
                        override fun accept(s: String) {
                            startPlayback(isCasting)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            Log.e(TAG, "Failed to start playback after error", throwable)
                        }
                    }
                    )
        } else {
            startPlayback(isCasting)
        }
        RxUtils.disposeSafely(heartbeatDisposable)
        // Heartbeat errors are classified by message text in a fixed order, so the first matching
        // failure reason picks the alert.
        heartbeatDisposable = HeartbeatHelper.repeatHeartbeatExceptionSubject
                .subscribe { exception ->
                    Log.w(TAG, "Heartbeat error: ${exception.errorCode}, ${exception.message}")
                    exception.message?.let { message ->
                        when {
                            message.contains(FailureReason.DeviceLimitReached.errorMessage) -> {
                                Log.w(TAG, "Device Management: This device has been signed out.")
                                navigator.showSignedOutAlert()
                            }
                            message.contains(FailureReason.StreamLimitReached.errorMessage) -> {
                                Log.w(TAG, "Stream Management: Stream was taken over from this device.")
                                navigator.showStreamWasTakenOverAlert(null)
                            }
                            message.contains(FailureReason.StreamReplaced.errorMessage) -> {
                                Log.w(TAG, "Stream Management: Stream was taken over from this device: ${exception.details.substituteName}")
                                navigator.showStreamWasTakenOverAlert(exception.details.substituteName)
                            }
                            else -> Log.w(TAG, "Unknown exception.")
                        }
                    }
                }
    }

    /**
     * The binge-watching detector exists from creation so onStart and onCreateView can use it; its
     * timeout only persists the inactivity flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userInactivityDetectorForBingeWatching = UserInactivityDetector(playerSettings.bingeWatchingInactivityTimeout) {
            setBingeWatchingInactivity(true)
        }
    }

    /**
     * Landscape is requested only when no dialog is visible.
     */
    override fun onResume() {
        super.onResume()

        DeviceUtils.hideActionBar(activity)
        if (navigator.getVisibleDialog() == null)
            DeviceUtils.requestPlayerLandscapeOrientation(activity)
    }

    /**
     * Popups are dismissed on pause so none stays attached while the fragment is not in front.
     */
    override fun onPause() {
        super.onPause()
        dismissPopupWindows()
    }

    /**
     * On detach the keep-screen-on flag is dropped and playback stops for good.
     */
    override fun onDetach() {
        super.onDetach()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        playbackManager.stop()
    }

    /**
     * Restores the default orientation and action bar, releases every subscription and drops the
     * remembered audio and subtitle choices.
     */
    override fun onDestroy() {
        super.onDestroy()

        DeviceUtils.requestDefaultOrientation(activity)
        DeviceUtils.showActionBar(activity)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        playbackManager.unregisterCallback(playbackCallback)

        userInactivityDetectorForBingeWatching = null
        selectedAudioTrack = null
        selectedSubtitleTrack = null

        RxUtils.disposeSafely(
                stopDisposable,
                deviceInfoDisposable,
                recordingDisposable,
                hintsDisposable,
                pipModeDisposable,
                pipActionDisposable,
                heartbeatDisposable,
        )

        // CompositeDisposable.clear disposes the recording subscriptions but leaves the container
        // usable.
        recordingButtonDisposables.clear()

        // The cast listener added in onCreateView is removed so a destroyed fragment gets no cast
        // callbacks.
        ChromecastUtils.getCastContext(context)?.removeCastStateListener(castStateListener)
    }

    /**
     * The background view belongs to the activity, so it is looked up on each access.
     */
    private val playerBackground: View?
        get() {
            val activity = navigator.activity
            return activity?.playerBackground
        }

    protected fun getRecordingIcon(): View? {
        return recordingIcon
    }

    private fun hideMinimizeButton() {
        minimizePlayerView?.visibility = View.GONE
    }

    /**
     * The minimize button is never shown while casting.
     */
    private fun showMinimizeButton() {
        if (!isCasting) {
            minimizePlayerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Three cases: opened from the mini EPG means no overlay; a local player shows a 90% opaque
     * overlay that eats touches and stops the idle timers until hideOverlay; casting shows none.
     */
    private fun setupPlayerOverlay() {
        if (openedFromMiniEPG) {
            overlayView?.visibility = View.GONE
        } else if (!isCasting) {
            overlayView?.visibility = View.VISIBLE
            overlayView?.alpha = 0.9f
            overlayView?.setBackgroundColor(layoutConfig.playerOverlayColor)
            overlayView?.setOnTouchListener { _, _ -> true } //Touch event block.
            userInactivityDetector.stop()
            userInactivityDetectorForBingeWatching?.stop()
        } else {
            overlayView?.visibility = View.GONE
        }
    }

    /**
     * The controls must not auto-hide while the overlay is visible or while the user is seeking
     * with thumbnails.
     */
    private fun blockInactivityDetector(): Boolean {
        return ((overlayView?.visibility == View.VISIBLE) || (thumbnailSeeker?.isUserSeeking  ?: false))
    }

    /**
     * The player handles orientation changes itself instead of being reloaded.
     */
    override fun reloadFragmentOnOrientationChanged(): Boolean {
        return false
    }

    private var thumbnailSeeker: PlayerThumbnailSeeker? = null

    /**
     * Turns touches on the player surface into taps and double taps: a single tap toggles the
     * controls after 300 ms unless a second tap arrives, and a double tap on seekable content
     * skips.
     */
    open inner class PlayerOnTouchListener : View.OnTouchListener {
        /**
         * Seconds skipped in the current burst of double taps; shown in the skip label and reset
         * when the skip animation ends.
         */
        @JvmField
        protected var seconds = 0
        @JvmField
        protected var endX = 0f
        @JvmField
        protected var endY = 0f
        /**
         * Set by a double tap so the pending single-tap toggle, which runs 300 ms later, does
         * nothing.
         */
        private var doubleTap = false
        /**
         * Time of the previous accepted click, used to spot a second tap within 300 ms.
         */
        private var lastTimeClicked: Long = 0
        /**
         * The view whose performClick decides whether a single tap should toggle the controls.
         */
        var scrollView: View? = null

        /**
         * Records where a touch started and classifies its release; returning false leaves the
         * scroll view free to handle the gesture too.
         */
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    endX = event.x
                    endY = event.y

                    // Swipes beyond the threshold on both axes are ignored here.
                    if (isAClick(startX, endX, startY, endY)) {
                        val currTime = System.currentTimeMillis()

                        // While an error is shown a tap only shows the controls; toggling and
                        // skipping are disabled.
                        if (errorView != null && errorView!!.visibility == View.VISIBLE) {
                            showPlayerView()
                        } else {
                            // A second tap within 300 ms after playback started counts as a double
                            // tap; otherwise details stay null and the tap is a single tap.
                            val playbackDetails =
                                if (currTime - lastTimeClicked < 300 && started) playbackManager.currentDetails else null
                            if (playbackDetails == null || !playbackDetails.canSeek()) {
                                // The toggle is scheduled only when not casting and the scroll
                                // view's performClick did not run a click listener.
                                if (!isCasting && scrollView?.performClick() == false) {
                                    val handler = Handler()
                                    handler.postDelayed({
                                        if (!doubleTap) {
                                            // getAndSet reads and marks hidden in one step:
                                            // visible controls are hidden, and hidden ones are
                                            // shown, which sets the flag back to false.
                                            val hidden = isPlayerViewHidden.getAndSet(true)
                                            if (!hidden) {
                                                hidePlayerView()
                                            } else {
                                                showPlayerView()
                                            }
                                        }
                                        // The flag is cleared after every scheduled toggle, so one
                                        // double tap cancels just one pending toggle.
                                        doubleTap = false
                                    }, 300)
                                }
                            } else {
                                // Only allow a double tap when the content is seekable.
                                doubleTap = true
                                val x = endX
                                onDoubleClick(x)
                            }
                        }
                        // Only accepted clicks update the timestamp, so swipes never start a
                        // double tap.
                        lastTimeClicked = currTime
                    }
                }
            }
            // The event is never consumed, so the scroll view still scrolls.
            return false
        }

        /**
         * Skips backward when the tap is on the left half of the screen and forward on the right
         * half. Repeated taps add up in seconds, a label and half-circle animation show the total,
         * and the UI returns to its earlier state when the animation ends.
         */
        protected open fun onDoubleClick(x: Float) {
            val activity = this@ContentPlayerFragment.activity ?: return
            val window = activity.window ?: return
            val decorView = window.decorView ?: return

            val width = decorView.width.toFloat()

            // Hide everything except seekBarView in case of starting the rewind/fastforward
            hideEveryPlayerItemExceptSeekbarView(0)

            // The live player's mini EPG is hidden during the skip so it doesn't cover the skip
            // animation.
            if (navigator.contentFragment is LivePlayerFragment
                    && Components.get(FeatureControl::class.java).hasMiniEpg()) {
                miniEPGControls?.visibility = View.INVISIBLE
            }

            // While the player UI is hidden, show the player layout and the close button during skipping.
            if (isPlayerViewHidden.get()) {
                playerLayout?.visibility = View.VISIBLE
                playerLayout?.alpha = 1.0f
                closeButton?.visibility = View.VISIBLE
                closeButton?.alpha = 1.0f
            }

            val skipInterval: Long
            val skipView: TextView
            val skipLayout: FrameLayout?
            val canSkip: Boolean
            if (x < width / 2) {
                // Back Skipping
                skipInterval = -playerSettings.skipBackInterval
                skipView = rootView!!.findViewById(R.id.player_skip_bw_text)
                skipLayout = skipBackwardView

                // Checks that going back stays after the start: position 130000, start 100000,
                // seconds 0 and a -10000 interval give 20000, which is above 0, so the skip
                // counts.
                canSkip = playbackManager.currentDetails.position -
                        playbackManager.currentDetails.start -
                        TimeUnit.SECONDS.toMillis(seconds.toLong()) + skipInterval > 0
            } else {
                // Forward Skipping
                skipInterval = playerSettings.skipForwardInterval
                skipView = rootView!!.findViewById(R.id.player_skip_fw_text)
                skipLayout = skipForwardView

                // Checks that going forward stays before the end: position 130000, start 100000
                // and seconds 0 give 30000, which is compared with the end value.
                canSkip = playbackManager.currentDetails.position -
                        playbackManager.currentDetails.start + TimeUnit.SECONDS.toMillis(seconds.toLong()) <
                        playbackManager.currentDetails.end
            }
            // The counter grows only while the label is not fully transparent and the skip is
            // allowed; the interval is converted from milliseconds to seconds.
            if (skipView.alpha != 0.0f && canSkip) {
                seconds += TimeUnit.MILLISECONDS.toSeconds(skipInterval).toInt()
            }
            // The label shows the absolute number of seconds followed by the translated unit, for
            // both directions.
            skipView.text = "${abs(seconds)} ${translator["SCREEN_PLAYER_SKIP_SECONDS"]}"
            // The jump is issued on every double tap, even when canSkip is false and the counter
            // does not grow.
            jumpToTheCorrectPosition(skipInterval)
            seekBarView?.update(playbackManager.currentDetails)

            // The skip layout fades in, then its end action fades it out again, resets the counter
            // and restores the controls.
            skipLayout?.let { layout ->
                layout.animate()?.apply {
                    alpha(1.0f).withEndAction {
                        run {
                            layout.animate().alpha(0.0f)
                            seconds = 0

                            // If the player UI is hidden then hide everything again.
                            if (isPlayerViewHidden.get()) {
                                playerLayout?.visibility = View.GONE
                                playerLayout?.alpha = 0.0f
                                closeButton?.visibility = View.INVISIBLE
                                closeButton?.alpha = 0.0f
                                if (navigator.contentFragment is LivePlayerFragment
                                        && Components.get(FeatureControl::class.java).hasMiniEpg()) {
                                    miniEPGControls?.visibility = View.GONE
                                    miniEPGControls?.alpha = 0.0f
                                }
                            } else if (navigator.contentFragment is LivePlayerFragment
                                    && Components.get(FeatureControl::class.java).hasMiniEpg()) {
                                miniEPGControls?.visibility = View.VISIBLE
                                miniEPGControls?.alpha = 1.0f
                            }
                            // Faded controls return over 10 ms once the skip animation finishes.
                            showEveryPlayerItem(10)
                        }
                    }
                }
            }
        }

        /**
         * Open so subclasses can change how a skip moves playback; the default jumps by the
         * interval relative to the current position.
         */
        protected open fun jumpToTheCorrectPosition(skipInterval: Long) {
            playbackManager.jump(skipInterval)
        }
    }
}
