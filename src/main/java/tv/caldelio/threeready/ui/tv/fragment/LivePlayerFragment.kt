/*
 * Plays one TV channel in the player, switching between live playback and replay time shift, and
 * runs an optional mini EPG stripe in a scroll area below the player. onCreate reads the channel
 * or its id from the arguments and, when the mini EPG feature is on, builds the loader, presenter
 * and config. startPlayback loads the channel if needed, checks entitlement, fetches the current
 * broadcast through updateBroadcastDetails and starts live or replay. User jump, seek, pause and
 * resume actions go through switchToReplay or switchToLive, which share the inReplay flag and
 * restart playback through playbackManager. Each new broadcast triggers a delayed mini EPG load.
 * The three Rx subscriptions are disposed in onDestroyView and onDestroy.
 */
package tv.caldelio.threeready.ui.tv.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.devs.vectorchildfinder.VectorChildFinder
import com.google.firebase.perf.FirebasePerformance

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.FeatureControl
import tv.caldelio.threeready.api.config.model.page.params.DetailParamImpl
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType.LiveTv
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType.ReplayTimeShift
import tv.caldelio.threeready.api.generic.helper.NumericUtils
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.tv.TvHandler
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.api.tv.model.TvChannel
import tv.caldelio.threeready.playback.generic.contract.FailureReason
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction
import tv.caldelio.threeready.playback.generic.contract.PlaybackState.Paused
import tv.caldelio.threeready.playback.generic.contract.PlaybackState.Playing
import tv.caldelio.threeready.playback.generic.model.meta.LivePlaybackMetaInfo
import tv.caldelio.threeready.playback.generic.results.VagueFailure
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.KpiMeasurements
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter
import tv.caldelio.threeready.ui.generic.helper.ChromecastUtils
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.ordered.icons.TvBaseOrderedIconsTypeHandler
import tv.caldelio.threeready.ui.modular.DataSourceLoader
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed.MiniEpgModuleConfig
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed.MiniEpgStripeModulePresenter

/**
 * Members such as item, playbackManager, seekBarView, playerLayout, isCasting and the touch
 * helpers come from the base class; this subclass decides when playback is live or replay and
 * drives the mini EPG.
 */
class LivePlayerFragment : BroadcastPlayerFragment() {

    /**
     * Resolved once when the fragment is constructed; hasMiniEpg() gates creation and display of
     * every mini EPG piece.
     */
    private val featureControl: FeatureControl = Components.get<FeatureControl>()

    // Details of the channel being played by the player
    private var channel: TvChannel? = null
    /**
     * Set from channel.id when a channel was passed, otherwise from EXTRA_CHANNEL_ID; used to
     * fetch the channel and the currently running broadcast.
     */
    private var channelId: String? = null

    /**
     * These four mini EPG objects are created only in onCreate when hasMiniEpg() is true, so they
     * stay null otherwise and every use is null-safe.
     */
    private var miniEpgViewHolder: MiniEpgStripeModulePresenter.ViewHolder? = null
    private var miniEpgPresenter: MiniEpgStripeModulePresenter? = null
    private var moduleConfig: MiniEpgModuleConfig? = null
    private var dataSourceLoader: DataSourceLoader? = null

    /**
     * Invoked by DataSourceLoader when a data source delivers content; the adapter for that config
     * is looked up and handed to the presenter along with the content.
     */
    private val loaderCallback = DataSourceLoader.DataSourceCallback { dataSourceConfig, content ->
        val items = (dataSourceLoader?.getAdapter(dataSourceConfig) as ArrayObjectAdapter?)
        if (items != null) {
            miniEpgPresenter?.onDataSourceLoaded(content, items, dataSourceConfig)
        }

        // Guards the KPI stop so this path stops the trace only on the first delivery for this
        // fragment instance.
        if (!miniEpgLoaded) {
            miniEpgLoaded = true
            Components.get<KpiMeasurements>().stop("MINI_EPG_to_fully_loaded")
        }
    }

    /**
     * Whether the user switched to replay (time shift) in this fragment.
     */
    private var inReplay: Boolean = false

    /**
     * Set by pauseFromUser and cleared in onPlaybackStarted; jump and seek use it to keep replay
     * paused when the playback state has not yet reported Paused.
     */
    private var paused: Boolean = false

    /**
     * Disposable to update the current broadcast details when the current one ends.
     */
    private var updateDisposable: Disposable? = null

    /**
     * Disposable to load the current channel.
     */
    private var loadChannelDisposable: Disposable? = null

    /**
     * Holds the current-broadcast request from updateBroadcastDetails; each new call disposes the
     * previous one first.
     */
    private var getBroadcastDisposable: Disposable? = null
    /**
     * Set when live playback is paused and cannot seek; resumeFromUser then returns to live
     * instead of starting a replay offset, and clears it.
     */
    private var isLivePausedWhenNoSeekingAvailable: Boolean = false

    /**
     * Determines if the mini epg is loaded or not.
     */
    private var miniEpgLoaded = false

    /**
     * Whether the scroll and touch listeners were already registered for the current view.
     */
    private val scrollListenerAdded = AtomicBoolean(false)

    /**
     * A new view needs new listeners, so the flag is reset here and checked again in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scrollListenerAdded.set(false)
        // The jump-to-live button restarts live playback through jumpToLive.
        jumpToLiveImageView?.setOnClickListener { jumpToLive() }

        // Start capturing Mini EPG KPI metrics.
        if (featureControl.hasMiniEpg()) {
            // Replacing the trace before starting it makes each view creation measure from this
            // point; it is stopped by loaderCallback or by loadMiniEpgData.
            with(Components.get<KpiMeasurements>()){
                replaceTrace("MINI_EPG_to_fully_loaded", FirebasePerformance.getInstance().newTrace("MINI_EPG_to_fully_loaded"))
                start("MINI_EPG_to_fully_loaded")
            }
        }
    }

    /**
     * Goes live through switchToLive, refreshes the seek bar with the current details right away,
     * and logs a button-click event carrying a track id.
     */
    private fun jumpToLive() {
        switchToLive()
        seekBarView?.update(playbackManager.currentDetails)

        Event(ApplicationEvent.ButtonClick).apply {
            addDetail(ApplicationDetail.TrackId, "button_jump_to_live")
        }.also {
            Log.event(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // Tints the path named "icon" inside the down-arrow drawable of the mini EPG button with
        // the layout's icon color on every resume.
        ViewUtils.changeDrawableFillColor(
            VectorChildFinder(
                this.context,
                R.drawable.ico_arrow_down,
                miniEPGControlsButton
            ).findPathByName("icon"),
            layoutConfig.iconColor
        )

        // The player sits at the top of this scroll view and the mini EPG below it, so scrollY 0
        // shows the player fully.
        val scrollView: ScrollView = rootView.findViewById(R.id.player_scroll_view)
        // Tapping the arrow scrolls back to the player, shows the seek bar and makes the mini EPG
        // controls clickable again.
        miniEPGControlsButton?.setOnClickListener {
            scrollView.smoothScrollTo(0, 0)
            seekBarView?.visibility = View.VISIBLE
            miniEPGControls?.isClickable = true
        }

        // getAndSet lets repeated onResume calls register the scroll and touch listeners only once
        // per view.
        if (!scrollListenerAdded.getAndSet(true)) {
            scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
                val maxVerticalScroll = scrollView.getChildAt(0).height - scrollView.height
                playerLayout?.alpha = NumericUtils.fallbackOnNan(
                    ((maxVerticalScroll - scrollView.scrollY) * 1F) / maxVerticalScroll,
                    1F
                )
                closeButton?.alpha = NumericUtils.fallbackOnNan(
                    ((maxVerticalScroll - scrollView.scrollY) * 1F) / maxVerticalScroll,
                    1F
                )
                buttonsContainer?.alpha = NumericUtils.fallbackOnNan(
                    ((maxVerticalScroll - scrollView.scrollY) * 1F) / maxVerticalScroll,
                    1F
                )
                miniEPGControlsButton?.alpha = NumericUtils.fallbackOnNan(
                    scrollView.scrollY * 1F / maxVerticalScroll,
                    0F
                )
                miniEPGControls?.alpha = NumericUtils.fallbackOnNan(
                    (scrollView.scrollY + maxVerticalScroll / 2F) * 1F / maxVerticalScroll,
                    1F
                )
            }

            // super.onTouch runs first so startX, endX, startY and endY are recorded before this
            // handler reads them.
            scrollView.setOnTouchListener(object : PlayerOnTouchListener() {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    val returnValue = super.onTouch(v, event)
                    // Recomputed on each event because the content height can change between
                    // events.
                    val maxVerticalScroll = scrollView.getChildAt(0).height - scrollView.height

                    if (event.action == MotionEvent.ACTION_MOVE) {
                        seekBarView?.visibility = View.VISIBLE
                    }

                    // On release of a swipe (not a click) while the player is shown, a downward
                    // finger move snaps back to the player, and an upward one snaps to the bottom,
                    // hiding the seek bar. Equal start and end Y does nothing.
                    if (event.action == MotionEvent.ACTION_UP) {
                        if (!isAClick(startX, endX, startY, endY) && !isPlayerViewHidden.get()) {
                            if (startY < endY) {
                                // Posted so the smooth scroll is queued after the current touch
                                // event has been handled.
                                scrollView.post { scrollView.smoothScrollTo(0, 0) }
                                miniEPGControls?.isClickable = true
                                seekBarView?.visibility = View.VISIBLE
                            } else if (startY > endY) {
                                scrollView.post {
                                    scrollView.smoothScrollTo(
                                        0,
                                        maxVerticalScroll
                                    )
                                }
                                seekBarView?.visibility = View.INVISIBLE
                                miniEPGControls?.isClickable = false
                            }
                        }
                    }
                    return returnValue
                }

                // Double taps act only on broadcasts with replay. In replay the base handling
                // applies; in live only a tap on the left half of the window skips back, and a
                // right-half tap does nothing.
                override fun onDoubleClick(x: Float) {
                    val isBroadcastRecordable = item?.hasReplay ?: false

                    if (isBroadcastRecordable) {
                        if (inReplay) {
                            super.onDoubleClick(x)
                        } else {
                            // Falls back to 1 when the window is unavailable, so the half-width
                            // test still has a value.
                            val displayWidth = activity?.window?.decorView?.width ?: 1

                            if (x < (displayWidth / 2f)) {
                                hideEveryPlayerItemExceptSeekbarView(0)

                                if (isPlayerViewHidden.get()) {
                                    playerLayout?.visibility = View.VISIBLE
                                    playerLayout?.alpha = 1F
                                    closeButton?.visibility = View.VISIBLE
                                    closeButton?.alpha = 1F
                                }
                                if (Components.get<FeatureControl>().hasMiniEpg()) {
                                    miniEPGControls?.visibility = View.INVISIBLE
                                }

                                val skipBackText =
                                    rootView.findViewById<TextView>(R.id.player_skip_bw_text)
                                // While the skip-back label is still visible from an earlier tap,
                                // each further tap adds the skip-back interval in seconds; for
                                // example, 10000 ms adds 10.
                                if (skipBackText.alpha != 0F) {
                                    seconds += playerSettings.skipBackInterval.let(TimeUnit.MILLISECONDS::toSeconds)
                                        .toInt()
                                }
                                seekBarView?.stopAutoUpdate()
                                // Previews the target on the seek bar relative to the broadcast
                                // start: position 1,600,000, start 1,000,000 and 20 seconds give
                                // 580,000 ms.
                                seekBarView?.setPrimaryProgress(
                                    0,
                                    playbackManager.currentDetails.position - playbackManager.currentDetails.start - TimeUnit.SECONDS.toMillis(
                                        seconds.toLong()
                                    ), false, true
                                )
                                skipBackText.text =
                                    seconds.toString() + " " + translator["SCREEN_PLAYER_SKIP_SECONDS"]
                                // Once the label has faded in, it fades out again and replay
                                // starts the accumulated seconds behind the current position,
                                // unpaused. The counter is then reset and the player items are
                                // restored to match whether the player view is hidden.
                                skipBackwardView?.animate()?.alpha(1F)?.withEndAction {
                                    skipBackwardView?.animate()?.alpha(0F)
                                    switchToReplay(
                                        TimeUnit.SECONDS.toMillis(seconds.toLong()).unaryMinus(),
                                        pauseAfterStart = false
                                    )
                                    seconds = 0
                                    if (isPlayerViewHidden.get()) {
                                        playerLayout?.visibility = View.GONE
                                        playerLayout?.alpha = 0F
                                        closeButton?.visibility = View.INVISIBLE
                                        closeButton?.alpha = 0F
                                        if (Components.get<FeatureControl>().hasMiniEpg()) {
                                            miniEPGControls?.visibility = View.GONE
                                            miniEPGControls?.alpha = 0F
                                        }
                                    } else if (Components.get<FeatureControl>().hasMiniEpg()) {
                                        miniEPGControls?.visibility = View.VISIBLE
                                        miniEPGControls?.alpha = 1F
                                    }
                                    showEveryPlayerItem(10)
                                }
                            }
                        }
                    }
                }
            }.apply { this.scrollView = scrollView })
        }

        // Remember that live playback is paused while seeking is not available.
        val status = playbackManager.currentDetails
        // A live stream that is already paused and cannot seek is remembered here, so
        // resumeFromUser goes back to live.
        if (status.type == PlaybackType.LiveTv
            && !status.canSeek()
            && status.state == Paused
        ) {
            isLivePausedWhenNoSeekingAvailable = true
        }
    }

    /**
     * Showing the player also reveals the mini EPG controls at half opacity if they were not
     * already visible.
     */
    override fun showPlayerView() {
        super.showPlayerView()
        if (featureControl.hasMiniEpg()) {
            if (miniEPGControls?.visibility != View.VISIBLE) {
                miniEPGControls?.visibility = View.VISIBLE
                miniEPGControls?.alpha = 0.5F
            }
        }
    }

    /**
     * The controls are faded out and then removed from layout, unless the error view is showing,
     * in which case they are left as they are.
     */
    override fun hidePlayerView() {
        super.hidePlayerView()
        if (featureControl.hasMiniEpg()) {
            if (errorView?.visibility != View.VISIBLE) {
                miniEPGControls?.animate()?.alpha(0F)?.withEndAction {
                    miniEPGControls?.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the channel from argument
        arguments?.apply {
            // A parcelable channel takes precedence; only when it is absent is the plain id
            // argument read.
            channel = getParcelable(EXTRA_CHANNEL)
            channelId = if (channel != null) channel?.id else getString(EXTRA_CHANNEL_ID)
            // openedFromMiniEPG is inherited state; it defaults to false when the argument is
            // missing.
            openedFromMiniEPG = getBoolean(EXTRA_OPENED_FROM_MINI_EPG, false)
        }

        if (featureControl.hasMiniEpg()) {
            // The presenter is given channelId, so the arguments must be read above before these
            // objects are built.
            dataSourceLoader = DataSourceLoader(loaderCallback)
            miniEpgPresenter = MiniEpgStripeModulePresenter(
                context,
                dataSourceLoader,
                channelId
            )
            moduleConfig = MiniEpgModuleConfig()
        }
    }

    /**
     * relative is a millisecond offset from the current position, negative for going back.
     */
    override fun jumpFromUser(relative: Long) {
        val item = item ?: return
        val broadcastStart = item.start
        val status = playbackManager.currentDetails
        val currentType = status.type
        var currentPosition = status.position

        // In replay the position is relative to the padded broadcast start, so start and
        // pre-padding are added to make it absolute. Example: start 1,000,000, pre-pad 60 s and
        // position 120,000 give 1,180,000.
        if (currentType == ReplayTimeShift) {
            currentPosition += broadcastStart + TimeUnit.SECONDS.toMillis(item.prePadSeconds.toLong())
        }

        // A target at or past broadcastStart + bufferEnd cannot be replayed, so playback returns
        // to live.
        if (currentPosition + relative >= broadcastStart + status.bufferEnd) {
            switchToLive()
        } else if (currentType == ReplayTimeShift) {
            // Already in replay, so the stream just jumps by the offset.
            playbackManager.jump(relative)
        } else {
            // From live, replay starts offset from the current point and stays paused if the user
            // had paused.
            switchToReplay(relative, status.state == Paused || paused)
        }
    }

    /**
     * timestamp is the seek bar position in milliseconds from the broadcast start.
     */
    override fun seekFromUser(timestamp: Long) {
        val item = item ?: return
        val broadcastStart = item.start

        // && binds tighter than ||, so each playback type has its own test. Live compares against
        // bufferEnd minus the broadcast start, and replay compares against bufferEnd directly.
        if (playbackManager.currentDetails.type == LiveTv
            && timestamp >= playbackManager.currentDetails.bufferEnd - broadcastStart
            || playbackManager.currentDetails.type == ReplayTimeShift
            && timestamp >= playbackManager.currentDetails.bufferEnd
        ) {
            switchToLive()
        } else if (playbackManager.currentDetails.type == ReplayTimeShift) {
            playbackManager.jump(timestamp - playbackManager.currentDetails.position)
        } else {
            // switchToReplay adds back (position - start), so replay begins at timestamp. Example:
            // start 1,000,000, position 1,900,000 and timestamp 600,000 give -300,000, then
            // 900,000 - 300,000 = 600,000.
            switchToReplay(
                timestamp - (playbackManager.currentDetails.position - broadcastStart),
                playbackManager.currentDetails.state == Paused || paused
            )
        }
    }

    /**
     * On live, resuming either returns to live (paused without seeking) or starts replay at the
     * paused point. pausedPosition - position is negative because live has moved on. The details
     * object is told of the resume in every branch.
     */
    override fun resumeFromUser() {
        if (playbackManager.currentDetails.type == LiveTv) {
            if (isLivePausedWhenNoSeekingAvailable) {
                isLivePausedWhenNoSeekingAvailable = false
                jumpToLive()
            } else {
                switchToReplay(
                    playbackManager.currentDetails.pausedPosition - playbackManager.currentDetails.position,
                    false
                )
            }
        } else {
            super.resumeFromUser()
        }

        playbackManager.currentDetails.onResumeFromUser()
    }

    /**
     * On seekable live, pausing offers the jump-to-live button; otherwise it records that resume
     * must return to live.
     */
    override fun pauseFromUser() {
        paused = true
        if (playbackManager.currentDetails.type == LiveTv) {
            if (playbackManager.currentDetails.canSeek()) {
                jumpToLiveImageView?.visibility = View.VISIBLE
                jumpToLiveImageView?.isEnabled = true
            } else {
                // Mark playback as paused if seeking is not available.
                isLivePausedWhenNoSeekingAvailable = true
            }
        }

        super.pauseFromUser()
        playbackManager.currentDetails.onPauseFromUser()
    }

    /**
     * Only a replay segment reaching its end returns to live; in live playback this does nothing.
     */
    override fun onEndReached() {
        if (playbackManager.currentDetails.type == ReplayTimeShift) {
            // If the replay time shift finished playing the requested segment,
            // switch back to live playback.
            switchToLive()
        }
    }

    /**
     * Same rule as onEndReached, driven by the seek bar instead of the player.
     */
    override fun seekBarEndReached() {
        if (playbackManager.currentDetails.type == ReplayTimeShift) {
            // Switch back to live playback if the progress bar reached the end.
            switchToLive()
        }
    }

    /**
     * Every non-null broadcast shown also schedules a mini EPG load for it.
     */
    override fun updateDetails(item: Broadcast?) {
        super.updateDetails(item)

        if (item != null) {
            // Load the mini EPG data for the new broadcast.
            loadMiniEpgData(item)
        }
    }

    /**
     * Updates the displayed broadcast when the live playback meta info changes.
     */
    override fun onPlaybackMetaInfoChanged() {
        // Takes the broadcast from the live meta info and updates only when its id differs, so the
        // same broadcast does not reload details or the mini EPG.
        super.onPlaybackMetaInfoChanged()

        val currentMetaInfo = playbackManager.currentDetails.getMetaInfo(
            LivePlaybackMetaInfo::class.java
        )
        val newBroadcast = currentMetaInfo?.broadcast
        if (newBroadcast != null && (item == null || item?.id != newBroadcast.id)) {
            item = newBroadcast
            updateDetails(item)
        }
    }

    /**
     * Ordered icons for this player use the TV icon type handler.
     */
    override fun updateOrderedIcons(item: Broadcast?) {
        orderedIconsContainer?.update(TvBaseOrderedIconsTypeHandler::class.java, item)
    }

    /**
     * Initialize the mini EPG module by fetching the data after a short delay.
     */
    private fun loadMiniEpgData(item: Broadcast?) {
        // A null broadcast returns here, before any delayed work is posted.
        if (item == null) {
            return
        }

        // Runs on the main thread after 500 ms. The feature and loader are checked inside because
        // onDestroy nulls the loader, so a runnable firing after destroy returns early.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!featureControl.hasMiniEpg() || dataSourceLoader == null) {
                // Mini EPG data is not available.
                return@postDelayed
            }

            // The broadcast is passed to the data source as a detail parameter before the adapter
            // lookup.
            moduleConfig?.dataSource?.addParam(DetailParamImpl(item))

            // A null adapter means this data source has not been loaded yet, which selects the
            // first-page request below instead of a reload.
            val broadcastsAdapter = dataSourceLoader?.getAdapter(moduleConfig) as ArrayObjectAdapter?

            miniEpgViewHolder = miniEpgPresenter?.onCreateViewHolder(miniEPGControls)

            miniEPGControls?.apply {
                // childCount keeps the presenter's view from being added to the container more
                // than once.
                if (childCount == 0) {
                    miniEpgPresenter?.onViewHolderCreated(miniEpgViewHolder, RecyclerView.RecycledViewPool())
                    miniEPGControls?.addView(miniEpgViewHolder?.view)
                }
            }

            if (broadcastsAdapter == null) {
                // Fetch data
                miniEpgPresenter?.requestFirstPage(moduleConfig)
            } else {
                // Update already fetch data
                miniEpgPresenter?.reloadFirstPage(moduleConfig)
            }

            miniEpgPresenter?.onBindHolder(miniEpgViewHolder, moduleConfig)

            // Stops the KPI trace on this path as well, independent of the miniEpgLoaded guard in
            // loaderCallback.
            Components.get<KpiMeasurements>().stop("MINI_EPG_to_fully_loaded")

            // Show the mini EPG controls only when the player layout is visible.
            if (playerLayout != null && miniEPGControls != null && playerLayout?.visibility == View.VISIBLE) {
                miniEPGControls?.visibility = View.VISIBLE
            }
        }, 500)
    }

    /**
     * Seek bar updates stop while the fragment is not visible; onPlaybackStarted starts them
     * again.
     */
    override fun onStop() {
        super.onStop()
        seekBarView?.stopAutoUpdate()
    }

    /**
     * The loader is unsubscribed and nulled before super, so pending delayed mini EPG loads return
     * early; the holder is unbound from the presenter.
     */
    override fun onDestroy() {
        dataSourceLoader?.unsubscribe()
        dataSourceLoader = null
        miniEpgViewHolder?.let { miniEpgPresenter?.onUnbindHolder(it) }
        super.onDestroy()

        RxUtils.disposeSafely(updateDisposable)
        RxUtils.disposeSafely(loadChannelDisposable)
        RxUtils.disposeSafely(getBroadcastDisposable)
    }

    /**
     * The subscriptions update views, so they are disposed when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        RxUtils.disposeSafely(updateDisposable)
        RxUtils.disposeSafely(loadChannelDisposable)
        RxUtils.disposeSafely(getBroadcastDisposable)
    }

    /**
     * With only an id, the channel is fetched first and cached in channel, so later calls skip the
     * fetch. Playback starts only when isEntitled is exactly true; null counts as not entitled.
     */
    override fun startPlayback(casting: Boolean) {
        with(channel) {
            if (this == null) {
                RxUtils.disposeSafely(loadChannelDisposable)
                // take(1) uses the first emitted channel; the request runs on io and the result is
                // handled on the main thread.
                loadChannelDisposable = Components.get<TvHandler>().getChannelById(channelId)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doFinally { RxUtils.disposeSafely(loadChannelDisposable) }
                    .subscribe({ tvChannel ->
                        channel = tvChannel
                        when {
                            channel != null
                                && channel!!.isEntitled == true -> {
                                // Refreshes the current broadcast details before live playback
                                // starts.
                                updateBroadcastDetails(null)
                                playbackManager.startLiveTv(channel!!, casting)
                            }
                            else -> showNotSubscribedError()
                        }
                    }, { e ->
                        Log.e(TAG, "Failed to retrieve tv channel [$channelId]", e)
                        // A failed channel lookup is reported to playbackManager as a connection
                        // failure on start.
                        playbackManager.offerCommandResult(
                            VagueFailure(
                                null,
                                FailureReason.ConnectionFailure,
                                PlaybackAction.Start
                            )
                        )
                    })
            } else {
                // A known channel restarts replay at the paused position if the user was in
                // replay, otherwise live.
                when {
                    isEntitled == true -> {
                        updateBroadcastDetails(null)

                        if (inReplay) {
                            playbackManager.startReplayTimeShift(
                                item, playbackManager.currentDetails.pausedPosition,
                                false, casting
                            )
                        } else {
                            playbackManager.startLiveTv(this, casting)
                        }
                    }
                    else -> showNotSubscribedError()
                }

            }
        }
    }

    /**
     * Clears the pause flag, syncs the broadcast from meta info unless casting, and re-enables the
     * buttons that switchToReplay and switchToLive disabled.
     */
    override fun onPlaybackStarted() {
        super.onPlaybackStarted()
        paused = false
        if (!isCasting) {
            onPlaybackMetaInfoChanged()
        }
        seekBarView?.startAutoUpdate()
        startOverImageView?.isEnabled = true
        jumpToLiveImageView?.isEnabled = true

        // In live, jump-to-live is hidden and start-over is shown only if seeking works; INVISIBLE
        // keeps its layout space. In replay, jump-to-live is shown.
        if (playbackManager.currentDetails.type == LiveTv) {
            jumpToLiveImageView?.visibility = View.GONE
            startOverImageView?.visibility = if (playbackManager.currentDetails.canSeek()) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        } else {
            jumpToLiveImageView?.visibility = View.VISIBLE
        }
    }

    /**
     * The restore flag is one-shot: it is cleared, then playback goes live and the seek bar is
     * refreshed.
     */
    override fun restoreProgress() {
        if (restoreProgress) {
            restoreProgress = false
            switchToLive()
            seekBarView?.update(playbackManager.currentDetails)
        }
    }

    /**
     * The error UI is built inside the broadcast callback, so it appears only after the current
     * broadcast request succeeds. The callback returns null to satisfy its Void? type.
     */
    private fun showNotSubscribedError() {
        userInactivityDetector.stop()
        updateBroadcastDetails {
            progressView?.clearAnimation()
            progressView?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE

            // Link in the error text opens the service selection page
            val spannableContent = SpannableString(
                Html.fromHtml(
                    translator["UNSUBSCRIBED_PLAYER_INFO_TEXT_MOBILE"],
                    Html.FROM_HTML_MODE_LEGACY
                )
            )
            // Tapping the link opens service selection for this channel and sets shouldRefresh.
            StringUtils.setUrlSpanClickListener(spannableContent, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    navigator.showServiceSelectionPage(channel, true)
                    shouldRefresh.set(true)
                }
            })
            errorView?.text = spannableContent
            errorView?.movementMethod = LinkMovementMethod.getInstance()
            errorView?.isClickable = true

            showPlayerView()
            playerUIMainLayout?.alpha = 0.5f
            buttonsContainer?.visibility = View.GONE
            contentMarkersView?.visibility = View.GONE
            // Seeking is disabled on the details before the seek bar is refreshed, so the bar
            // appears without seeking.
            seekBarView?.apply {
                playbackManager.currentDetails.apply {
                    disableSeeking()
                    update(this)
                }
            }
            seekBarView?.visibility = View.VISIBLE
            isShowingNotSubscribedToChannelError = true
            hideOverlay()
            null
        }

        // Playback that is still running is stopped once the error has been requested.
        if (playbackManager.currentStatus.state == Playing) {
            playbackManager.stop()
        }
    }

    /**
     * Updates the current broadcast details.
     */
    private fun updateBroadcastDetails(callback: ((Broadcast) -> Void?)?) {
        // Cancels any earlier request and uses the first broadcast running now. On a new broadcast
        // id the item and hints are updated, and a timer fires 3 s after its end. Example: end
        // 120,000 ms from now gives a 123,000 ms timer, which re-runs updateDetails with the
        // stored item.
        RxUtils.disposeSafely(getBroadcastDisposable)
        getBroadcastDisposable = Components.get<TvHandler>().getBroadcast(channelId, System.currentTimeMillis())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { RxUtils.disposeSafely(getBroadcastDisposable) }
                .firstOrError()
                .subscribe({ broadcast ->
                    if (item?.id != broadcast.id) {
                        item = broadcast
                        updateDetails(item)
                        showHints()

                        RxUtils.disposeSafely(updateDisposable)
                        updateDisposable = Observable.timer((item?.end ?: 0L) - System.currentTimeMillis() +
                                TimeUnit.SECONDS.toMillis(3), TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally { RxUtils.disposeSafely(updateDisposable) }
                                .subscribe({
                                    updateDetails(item)
                                }, { e ->
                                    Log.e(TAG, "Failed to update broadcast details", e)
                                })
                    }

                    // Callback errors are swallowed so they do not reach this subscription's error
                    // handler.
                    try {
                        callback?.invoke(broadcast)
                    } catch (ignored: Exception) {
                    }
                }, { e ->
                    Log.e(TAG, "Failed to retrieve the currently running broadcast on channel [$channelId]", e)
                    loadMiniEpgData(null)
                })
    }

    /**
     * Switch to replay (time shift)
     * @param relative The time in milliseconds that will be skipped from the current position.
     *      - Positive values will jump forward in the video.
     *      - Negative values will jump backwards in the video.
     * @param pauseAfterStart Whether the playback is paused after it started.
     */
    private fun switchToReplay(relative: Long, pauseAfterStart: Boolean) {
        // inReplay makes a later startPlayback restart replay instead of live. Chromecast is
        // flagged as time shift, and the seek bar and buttons stay inactive until
        // onPlaybackStarted.
        inReplay = true
        ChromecastUtils.setTimeShift(true)

        seekBarView?.stopAutoUpdate()
        startOverImageView?.isEnabled = false
        jumpToLiveImageView?.isEnabled = false

        // Replay positions are relative to the broadcast start. Example: position 1,900,000, start
        // 1,000,000 and relative -30,000 give 870,000.
        val position = (playbackManager.currentDetails.position - (item?.start ?: 0L)) + relative
        playbackManager.startReplayTimeShift(item, position, pauseAfterStart, isCasting)
    }

    /**
     * Goes back through startPlayback, so entitlement and the current broadcast are checked again.
     */
    private fun switchToLive() {
        inReplay = false
        ChromecastUtils.setTimeShift(false)
        seekBarView?.stopAutoUpdate()
        startOverImageView?.isEnabled = false
        jumpToLiveImageView?.isEnabled = false

        startPlayback(isCasting)
    }

    /**
     * Never add pre padding for live player.
     */
    override val itemPrePadding: Long
        get() = 0L

    companion object {
        private const val EXTRA_CHANNEL = "EXTRA_CHANNEL"
        private const val EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID"
        /**
         * Reader and writer both use this constant, so its key string only has to stay consistent
         * with itself.
         */
        private const val EXTRA_OPENED_FROM_MINI_EPG = "EXTRA_IS_SKIP_OVERLAY"
        private const val MINI_EPG = "MINI_EPG"

        /**
         * Create a Live Player Fragment for the requested TV channel.
         * @param channel The TV channel which is going to be played in Live.
         */
        @JvmStatic
        fun newInstance(channel: TvChannel?): LivePlayerFragment {
            // Only the channel is stored; onCreate derives channelId from it.
            val args = Bundle()
            val fragment = LivePlayerFragment()
            args.putParcelable(EXTRA_CHANNEL, channel)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            channelId: String?,
            openedFromMiniEPG: Boolean
        ): LivePlayerFragment {
            // Only the id is stored; startPlayback fetches the channel before playing.
            val args = Bundle()
            val fragment = LivePlayerFragment()
            args.putString(EXTRA_CHANNEL_ID, channelId)
            args.putBoolean(EXTRA_OPENED_FROM_MINI_EPG, openedFromMiniEPG)
            fragment.arguments = args
            return fragment
        }
    }
}
