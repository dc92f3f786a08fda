/*
 * Binds a Broadcast into a detail overview card and builds its play, record, live and favorite
 * actions from two bookmarks cached on the ViewHolder. updateProgressIndicator loads the regular
 * and replay bookmarks off the main thread, stores them on the holder and reruns updateButtons.
 * updateButtons calls prepareBookmark, which can start that load again for an airing broadcast, so
 * isApplyingLoadedBookmark breaks the cycle. Phones show record and live in dedicated text views,
 * while tablets add them to the action list. The logo request, bookmark load and recording
 * subscriptions are released on unbind.
 */
package tv.caldelio.threeready.ui.details.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.devs.vectorchildfinder.VectorChildFinder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType
import tv.caldelio.threeready.api.generic.helper.ColorUtils
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.image.GlideOption
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.api.user.account.UserAccountHandler
import tv.caldelio.threeready.api.user.account.model.Bookmark
import tv.caldelio.threeready.playback.generic.options.BroadcastPlayOption
import tv.caldelio.threeready.playback.generic.options.PlayOption
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView
import tv.caldelio.threeready.ui.generic.view.ordered.icons.ProgramSingleOrderedIconsTypeHandler
import tv.caldelio.threeready.ui.helper.WatchActionUtils
import tv.caldelio.threeready.ui.playoptions.PlayOptionsManager
import tv.caldelio.threeready.ui.pvr.RecordingButtonManager

/**
 * Presenter to display program details with program details object.
 */
open class ProgramSingleDetailPresenter(
    context: Context,
    private val eventId: String?
) : BaseSingleDetailPresenter<ProgramSingleDetailPresenter.ViewHolder, Broadcast>(context) {

    /**
     * Event id captured by the first onProgress call; later progress callbacks reselect it when
     * the broadcast's selected event differs. It stays null until the first callback.
     */
    private var selectedEventId: String? = null
    /**
     * Pending bookmark-pair load. It is disposed before each new load and on unbind, so an old
     * result cannot write bookmarks into a rebound holder.
     */
    private var loadBookmarkDisposable: Disposable? = null
    /**
     * True only while the load result runs updateButtons. prepareBookmark checks it so that
     * applying a freshly loaded replay bookmark does not start another load, which would repeat
     * without end.
     */
    private var isApplyingLoadedBookmark = false

    /**
     * Written by getWatchText on each call and kept at its last value when getWatchText is not
     * reached. When true, the main button already means watch live, so it gets no progress and no
     * separate live action is added.
     */
    private var isWatchLiveButtonPrimaryAction = false
    /**
     * Subscriptions made by RecordingButtonManager for the record action. clear() on unbind
     * disposes them but keeps the container usable for the next bind.
     */
    private var recordingButtonDisposables = CompositeDisposable()
    /**
     * Tinted watch-live icon made once per holder in onViewHolderCreated; null before that.
     */
    private var watchLiveDrawable: Drawable? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.broadcast_details_overview, parent, false)
        return ViewHolder(view)
    }

    override fun onViewHolderCreated(holder: ViewHolder) {
        super.onViewHolderCreated(holder)
        // The throwaway ImageView only hosts the vector for VectorChildFinder. The path named icon
        // is recolored with the layout's icon colour, and the view's drawable is kept for both
        // watch-live variants.
        val tmpImage = ImageView(context)
        val findPathByName =
            VectorChildFinder(context, R.drawable.ico_watch_live, tmpImage).findPathByName("icon")
        ViewUtils.changeDrawableFillColor(findPathByName, layoutConfig.iconColor)
        watchLiveDrawable = tmpImage.drawable
        // Both phone-only buttons use the font colour at 0.7 opacity, set once per holder rather
        // than on every bind.
        holder.watchLiveButton?.setTextColor(
            ColorUtils.applyTransparencyToColor(
                layoutConfig.fontColor, 0.7f
            )
        )
        holder.recordButton?.setTextColor(
            ColorUtils.applyTransparencyToColor(
                layoutConfig.fontColor, 0.7f
            )
        )
    }

    override fun onBindHolder(holder: ViewHolder, item: Broadcast) {
        super.onBindHolder(holder, item)
        updateProviderLogo(holder, item)
        listenRecordingChanges(holder, item)
    }

    override fun onUnbindHolder(holder: ViewHolder) {
        super.onUnbindHolder(holder)
        // Clearing the Glide request stops a late logo from landing in a reused view. The two
        // disposals that follow do the same for the bookmark load and recording updates.
        Glide.with(context).clear(holder.providerLogo)
        RxUtils.disposeSafely(loadBookmarkDisposable)
        recordingButtonDisposables.clear()
    }

    /**
     * The button row and the description are reported as the card's bottom-most views.
     */
    override fun getMostBottomViews(holder: ViewHolder): ArrayList<View> {
        return arrayListOf<View>().apply {
            add(holder.buttonContainer)
            add(holder.descriptionView)
        }
    }

    override fun updateOrderedIcons(holder: ViewHolder, broadcast: Broadcast) {
        holder.orderedIconsContainer
            ?.update(ProgramSingleOrderedIconsTypeHandler::class.java, broadcast)
    }

    /**
     * Views here are only ever made visible, never hidden. A missing field leaves its view with
     * whatever visibility it already had.
     */
    override fun updateInfoRow(holder: ViewHolder, item: Broadcast) {
        // Country of production.
        val countryOfOrigin = item.productionCountries
            ?.filterNotNull()
            ?.filter { it.isNotEmpty() }
            ?.take(2)
            ?.joinToString()

        // Year of production.
        val year = item.releaseYear

        // Example: countries ["FR", "", "DE", "IT"] give "FR, DE", and with year "1999" the text
        // is "FR, DE 1999". With no countries only "1999" is shown; with neither, the view is
        // untouched.
        if (year != null && !countryOfOrigin.isNullOrEmpty()) {
            holder.countryOfOrigin.text = "$countryOfOrigin $year"
            holder.countryOfOrigin.isVisible = true
        } else if (year == null && !countryOfOrigin.isNullOrEmpty()) {
            holder.countryOfOrigin.text = countryOfOrigin
            holder.countryOfOrigin.isVisible = true
        } else if (year != null) {
            holder.countryOfOrigin.text = year
            holder.countryOfOrigin.isVisible = true
        }

        // Genre.
        item.genres
            ?.filter { !it.isNullOrEmpty() }
            ?.take(3)
            ?.takeIf { it.isNotEmpty() }
            ?.let { genres ->
                holder.genres.apply {
                    // At most three non-empty genres are joined with the default ", " separator;
                    // takeIf drops a list left empty, so the view never shows blank.
                    text = genres.joinToString(prefix = "")
                    isVisible = true
                }
            }

        // A start or end of 0 is treated as unknown, so the time line needs both values set.
        if (item.start != 0L && item.end != 0L) {
            holder.dateTime.apply {
                text = LocaleTimeUtils.getDetailsBroadcastTime(item, translator, localeSettings)
                isVisible = true
            }
        }

        updateBottomMargin(holder)
    }

    /**
     * Rebuilds the whole action set on every call. It is re-entered from the bookmark load, the
     * progress listener and the favorite change callback. Steps: bookmark preparation, play
     * buttons, subscribe buttons, record, live, favorite, then the list is pushed to the holder.
     */
    override fun updateButtons(holder: ViewHolder?, broadcast: Broadcast?) {
        if (holder == null || broadcast == null) {
            return
        }
        // This may start an asynchronous reload that calls updateButtons again with fresh
        // bookmarks.
        prepareBookmark(holder, broadcast)

        val actions = ArrayObjectAdapter()
        val isTablet = DeviceUtils.isTablet(context)

        // Unsubscribed broadcasts get only subscribe/rent buttons: no play, record, live or
        // favorite. The two callbacks differ only in the boolean passed to
        // showServiceSelectionPage.
        if (broadcast.isSubscribed.not()) {
            RentAndSubscriptionButtonsBuilder.generateSubscribeButton(
                actions, broadcast, translator,
                {
                    navigator.showServiceSelectionPage(broadcast, false)
                },
                {
                    navigator.showServiceSelectionPage(broadcast, true)
                }
            )

            updateActionButtons(holder, actions)
            updateBottomMargin(holder)
            return
        }

        // Options are derived from the bookmarks currently on the holder, so they reflect the last
        // completed load.
        val playOptions = BroadcastPlayOption.generatePlayOptions(
            broadcast,
            holder.bookmark, holder.bookmarkReplay
        )

        var watchButtonBuilder: ActionButtonModel.Builder? = null
        var watchTimeShiftButtonBuilder: ActionButtonModel.Builder? = null
        var watchLiveButtonBuilder: ActionButtonModel.Builder? = null

        if (playOptions.isNotEmpty()) {
            // The watch builder always exists once there are options. The time-shift builder needs
            // a replay bookmark plus live and time-shift options, and the live builder needs the
            // broadcast to be airing with a live option.
            watchButtonBuilder = generateWatchButton(broadcast, playOptions)

            watchTimeShiftButtonBuilder =
                generateWatchTimeShiftButton(holder, broadcast, playOptions)
            watchLiveButtonBuilder = generateWatchLiveButton(broadcast, playOptions)

            val bookmark = holder.bookmark
            // Without a time-shift button, a single watch button is shown. getWatchText runs first
            // because it sets the flag checked just below.
            if (watchTimeShiftButtonBuilder == null) {
                // Update watch button.
                val canResume = WatchActionUtils.canResumeFromBookmark(
                    holder.bookmark, broadcast.start, broadcast.end, broadcast.isNow
                )

                watchButtonBuilder?.text(getWatchText(playOptions, broadcast, canResume))

                // Progress is skipped when the button is really watch live, since a resume
                // position does not apply there.
                if (!isWatchLiveButtonPrimaryAction) {
                    watchButtonBuilder.setProgress(
                        getProgressForActionButton(
                            canResume, bookmark
                        )
                    )
                }
                actions.add(watchButtonBuilder?.build())
            } else {
                // Update watch replay button
                val canResume = WatchActionUtils.canResumeFromBookmarkInTimeshift(
                    holder.bookmark, holder.bookmarkReplay, broadcast.start, broadcast.end, broadcast.isNow
                )
                watchTimeShiftButtonBuilder.text(getWatchText(playOptions, broadcast, canResume))
                watchTimeShiftButtonBuilder.setProgress(
                    getProgressForActionButton(
                        canResume, holder.bookmarkReplay, bookmark
                    )
                )
                actions.add(watchTimeShiftButtonBuilder.build())

                // Update watch live button
                watchButtonBuilder?.apply {
                    text(translator["SCREEN_DETAIL_WATCH_LIVE_BUTTON"])
                    isSecondaryButton(true)
                }
            }
        }

        // The same subscribe/rent generator also runs for subscribed broadcasts, so anything it
        // adds follows the play buttons.
        RentAndSubscriptionButtonsBuilder.generateSubscribeButton(
            actions, broadcast, translator,
            {
                navigator.showServiceSelectionPage(broadcast, false)
            },
            {
                navigator.showServiceSelectionPage(broadcast, true)
            }
        )


        // Create recording button
        holder.recordButton?.isVisible = false

        // On tablets the recording action joins the list. On phones the dedicated view shows it,
        // with the manager's left drawable placed on top and its right drawable at the bottom,
        // because the relative setter takes start, top, end, bottom. A null result leaves the view
        // hidden.
        RecordingButtonManager.getRecordingButton(
            broadcast,
            eventId,
            false,
            recordingButtonDisposables,
            context
        )?.let { button ->
            if (isTablet) {
                actions.add(button)
            } else {
                holder.recordButton?.let {
                    it.text = button.getText()
                    it.isVisible = true

                    it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        button.getLeftDrawable(),
                        null,
                        button.getRightDrawable()
                    )

                    it.setOnClickListener {
                        // The click runs the manager's listener first, then logs a ButtonClick
                        // with that button's track id.
                        button.getClickListener().onButtonClick()
                        Log.event(
                            Event(ApplicationEvent.ButtonClick)
                                .addDetail(ApplicationDetail.TrackId, button.getTrackId())
                        )
                    }
                }
            }
        }

        //Create watch live button
        holder.watchLiveButton?.isVisible = false

        // A separate live action appears only when the time-shift button holds the primary slot.
        // Tablets add the live builder as an icon button if it exists. Phones show the dedicated
        // view whether or not a live builder was made.
        if (isWatchLiveButtonPrimaryAction.not() && watchTimeShiftButtonBuilder != null) {
            if (isTablet) {
                watchLiveButtonBuilder?.apply {
                    text(translator["SCREEN_DETAIL_WATCH_LIVE_BUTTON"])
                    leftDrawable(watchLiveDrawable)
                    isIconButton(true)
                    actions.add(build())
                }
            } else {
                holder.watchLiveButton?.apply {
                    isVisible = true
                    text = translator.get("SCREEN_DETAIL_WATCH_LIVE_BUTTON")
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        watchLiveDrawable,
                        null,
                        null
                    )
                    setOnClickListener {
                        showLivePlayer(broadcast)
                    }
                }
            }
        }

        // Favorite button
        RxUtils.disposeSafely(favoriteDisposable)
        // Episodes pass 2 with their series id, and other broadcasts pass 1 with their own id. The
        // change callback rebuilds all buttons, and disposing the previous subscription first
        // keeps only one active.
        updateFavorite(
            holder.favoriteButton,
            actions,
            if (broadcast.isEpisode) 2 else 1,
            if (broadcast.isEpisode) broadcast.seriesId else broadcast.id,
            {
                updateButtons(holder, broadcast)
            })
            .subscribe(object : LoggedConsumer<ArrayObjectAdapter?> {
                override fun onSubscribe(d: Disposable) {
                    favoriteDisposable = d
                }

                // A non-null adapter replaces the action row; a null one only refreshes the bottom
                // margin.
                override fun onNext(arrayObjectAdapter: ArrayObjectAdapter?) {
                    if (arrayObjectAdapter != null) {
                        updateActionButtons(holder, arrayObjectAdapter)
                    }
                    updateBottomMargin(holder)
                }
            })

        // The list built here is shown at once; a later favorite emission pushes its own adapter.
        updateActionButtons(holder, actions)
        updateBottomMargin(holder)
    }

    // saveBookmark's parameter is @NonNull, but the handler takes a null bookmark and skips it.
    @Suppress("TYPE_MISMATCH")
    private fun prepareBookmark(
        holder: ViewHolder,
        broadcast: Broadcast
    ) {
        // For a broadcast airing now whose bookmark came from replay playback, the bookmarks are
        // reloaded (unless they were just loaded) instead of rewritten, and the position
        // adjustment below is skipped.
        if (broadcast.isNow) {
            // Both replay playback types are handled the same way. While loaded bookmarks are
            // being applied, nothing is reloaded and they are used as they stand.
            when {
                holder.bookmark?.playbackType == PlaybackType.ReplayTimeShift -> {
                    // Show replay bookmark.
                    if (!isApplyingLoadedBookmark) updateProgressIndicator(holder, broadcast)
                    return
                }
                holder.bookmark?.playbackType == PlaybackType.ReplayTv -> {
                    // Show replay bookmark.
                    if (!isApplyingLoadedBookmark) updateProgressIndicator(holder, broadcast)
                    return
                }
            }
        }

        // The position merged from both bookmarks is written into the replay bookmark when the
        // last playback was live, otherwise into the regular bookmark, and that bookmark is saved.
        val position = WatchActionUtils.getPosition(holder.bookmark, holder.bookmarkReplay)
        if (holder.bookmark?.playbackType == PlaybackType.LiveTv) {
            WatchActionUtils.applyToBookmark(
                holder.bookmarkReplay, position,
                broadcast.start, broadcast.end
            )
            Components.get(UserAccountHandler::class.java).saveBookmark(holder.bookmarkReplay, true)
        } else {
            WatchActionUtils.applyToBookmark(
                holder.bookmark, position,
                broadcast.start, broadcast.end
            )
            Components.get(UserAccountHandler::class.java).saveBookmark(holder.bookmark, true)
        }
    }

    /**
     * The constructor's eventId, when given, is selected before events are counted. More than one
     * event opens the option screen. Otherwise the first play option starts, after the single
     * event (if any) is selected; an empty option list does nothing.
     */
    private fun showPlayOptions(broadcast: Broadcast, playOptions: List<PlayOption?>) {
        eventId?.let {
            broadcast.selectEvent(it)
        }

        val events = PlayOptionsManager.getEvents(broadcast)

        if (events.size > 1) {
            navigator.showPlayOptionScreen(broadcast)
        } else {
            // Start the player directly when there is at most one event.
            playOptions.firstOrNull()?.let { playOption ->
                events.firstOrNull()?.let {
                    broadcast.selectEvent(it.id)
                }
                navigator.showPlayer(playOption)
            }
        }
    }

    /**
     * The label set here is always replaced in updateButtons by getWatchText or the watch-live
     * text.
     */
    private fun generateWatchButton(
        item: Broadcast,
        playOptions: List<PlayOption>
    ): ActionButtonModel.Builder {
        return ActionButtonModel.Builder().apply {
            text(translator.get("SCREEN_DETAIL_PLAY_BUTTON"))
            trackId("button_watch")
            clickListener { showPlayOptions(item, playOptions) }
        }
    }

    /**
     * Returns null without a replay bookmark, a live option or a time-shift option. A click passes
     * only the time-shift options, so direct play starts the first of them. Example: [LIVE,
     * REPLAY_TIME_SHIFT_RESUME, REPLAY] keeps [REPLAY_TIME_SHIFT_RESUME].
     */
    private fun generateWatchTimeShiftButton(
        holder: ViewHolder,
        item: Broadcast,
        playOptions: List<PlayOption>
    ): ActionButtonModel.Builder? {
        holder.bookmarkReplay ?: return null

        var isLiveAvailable = false
        val timeShiftPlayOptions: MutableList<PlayOption> = ArrayList<PlayOption>()
        for (option in playOptions) {
            if (option.getType() == PlayOption.Type.LIVE) {
                isLiveAvailable = true
            }
            if (option.getType() == PlayOption.Type.REPLAY_TIME_SHIFT ||
                option.getType() == PlayOption.Type.REPLAY_TIME_SHIFT_RESUME
            ) {
                timeShiftPlayOptions.add(option)
            }
        }
        if (!isLiveAvailable ||
            timeShiftPlayOptions.size <= 0
        ) {
            return null
        }
        return ActionButtonModel.Builder().apply {
            text(translator["SCREEN_DETAIL_PLAY_BUTTON"])
            trackId("button_watch")
            clickListener { showPlayOptions(item, timeShiftPlayOptions) }
        }
    }

    private fun generateWatchLiveButton(
        item: Broadcast, playOptions: List<PlayOption>
    ): ActionButtonModel.Builder? {
        // The airing window is half-open in milliseconds. With start 1000 and end 2000, a time of
        // 1999 qualifies, but 2000 returns null.
        if (!(item.start <= System.currentTimeMillis() &&
                    System.currentTimeMillis() < item.end)
        ) return null


        return playOptions.find { playOptions ->
            playOptions.type == PlayOption.Type.LIVE
        }?.let {
            ActionButtonModel.Builder().apply {
                text(translator["SCREEN_DETAIL_PLAY_BUTTON"])
                trackId("button_watch")
                clickListener { showLivePlayer(item) }
            }
        }
    }

    /**
     * The live player opens by channel id rather than event, and the click logs the same track id
     * as the watch button.
     */
    private fun showLivePlayer(broadcast: Broadcast) {
        navigator.showLivePlayer(broadcast.getChannelId())
        Log.event(
            Event(ApplicationEvent.ButtonClick).addDetail(
                ApplicationDetail.TrackId, "button_watch"
            )
        )
    }

    /**
     * Besides building the label, this resets and sets isWatchLiveButtonPrimaryAction.
     */
    private fun getWatchText(
        playOptions: List<PlayOption?>,
        item: Broadcast,
        canResume: Boolean
    ): String {
        isWatchLiveButtonPrimaryAction = false
        // An airing broadcast that cannot be replayed gets the bare watch-live label, without a
        // title.
        if (item.isNow && !item.canReplay()) {
            isWatchLiveButtonPrimaryAction = true
            return translator["SCREEN_DETAIL_WATCH_LIVE_BUTTON"]
        }
        var text = translator["SCREEN_DETAIL_PLAY_BUTTON"]
        // Resume needs both canResume and a resume-type option. Example: options [REPLAY,
        // RECORDING_RESUME] with canResume give the resume label, a space and the title. A null
        // entry fails on !!.
        if (canResume) {
            for (playOption in playOptions) {
                if (playOption!!.type == PlayOption.Type.REPLAY_RESUME ||
                    playOption.type == PlayOption.Type.REPLAY_TIME_SHIFT_RESUME ||
                    playOption.type == PlayOption.Type.RECORDING_RESUME
                ) {
                    text = translator["SCREEN_DETAIL_RESUME_BUTTON"]
                    break
                }
            }
        }
        return text + " " + item.getTitleWithSeasonEpisode(translator, "", "")
    }


    override fun updateProgressIndicator(holder: ViewHolder, broadcast: Broadcast) {
        // zipWith pairs the first regular bookmark with the first replay bookmark, so nothing is
        // applied until both sources emit. Loading runs on io and the result is applied on the
        // main thread.
        val observable = userAccountHandler
            .getBroadcastBookmark(broadcast, null)
            .zipWith(
                userAccountHandler.getReplayBroadcastBookmark(broadcast),
                BiFunction<Bookmark, Bookmark, Pair<Bookmark?, Bookmark?>> { bookmark, replayBookmark ->
                    Pair(bookmark, replayBookmark)
                })

        RxUtils.disposeSafely(loadBookmarkDisposable)
        loadBookmarkDisposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pair ->
                holder.bookmark = pair.first
                holder.bookmarkReplay = pair.second

                holder.progressIndicatorView?.setProgressData(holder.bookmark)
                // Setting the flag in try/finally means an exception in updateButtons cannot leave
                // it stuck true, which would block all later reloads.
                isApplyingLoadedBookmark = true
                try {
                    updateButtons(holder, broadcast)
                } finally {
                    isApplyingLoadedBookmark = false
                }
            }, { throwable ->
                Log.e(
                    TAG,
                    "Failed to retrieve bookmark(s) for broadcast [" + broadcast.id + "]",
                    throwable
                )
            })

        // The showProgress argument is ignored; every progress callback refreshes markers, buttons
        // and margin through onProgress.
        holder.progressIndicatorView?.setProgressListener { showProgress: Boolean ->
            onProgress(
                holder,
                broadcast
            )
        }
    }

    private fun onProgress(holder: ViewHolder, item: Broadcast) {
        // The event selection is restored before the buttons are rebuilt, so play options use the
        // page's first event. Example: "A" is stored first; if the broadcast later holds "B", "A"
        // is selected again.
        restoreSelectedEventForDetailPage(item)

        updateContentMarkers(holder, item)
        updateButtons(holder, item)
        updateBottomMargin(holder)
    }

    /**
     * Remembers the first selected event and selects it again on the item if the selection changed.
     */
    private fun restoreSelectedEventForDetailPage(broadcast: Broadcast) {
        if (selectedEventId != null) {
            if (selectedEventId != broadcast.eventId) {
                broadcast.selectEvent(selectedEventId)
            }
        } else {
            selectedEventId = broadcast.eventId
        }
    }

    private fun updateProviderLogo(holder: ViewHolder, item: Broadcast) {
        // The logo view is shown optimistically and corrected once the load finishes. Glide loads
        // from the Broadcast itself with the ChannelLogo image type, and clearOnDetach cancels the
        // request when the view detaches.
        holder.providerLogo.isVisible = true
        Glide.with(context)
            .asBitmap()
            .load(item)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    onProviderLogoLoaded(holder, item, false)
                    // Returning false lets Glide continue its normal target handling after the
                    // callback.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    onProviderLogoLoaded(holder, item)
                    return false
                }
            })
            .set(
                GlideOption.IMAGE_TYPE_OPTION,
                GlideOption.ImageType.ChannelLogo
            )
            .into(holder.providerLogo)
            .clearOnDetach()
    }

    /**
     * On success the logo is shown and the channel name hidden. On failure the logo is hidden and
     * the trimmed channel name is shown as text, if there is one. The name colour is applied on
     * every call.
     */
    private fun onProviderLogoLoaded(
        holder: ViewHolder,
        item: Broadcast,
        success: Boolean = true
    ) {
        holder.providerLogo.isVisible = success

        holder.channelName?.apply {
            setTextColor(layoutConfig.fontColor)

            when {
                success -> {
                    isVisible = false
                }
                item.getChannelName() != null -> {
                    text = item.getChannelName()?.trim()
                    isVisible = true
                }
                else -> {
                    isVisible = false
                }
            }
        }
    }

    /**
     * The nullable views are accessed with ?. throughout, so binding skips any that the inflated
     * layout lacks.
     */
    class ViewHolder(view: View) : BaseSingleDetailPresenter.ViewHolder(view) {
        val providerLogo: ImageView = view.findViewById(R.id.detail_overview_provider_logo)
        val channelName: FontTextView? = view.findViewById(R.id.fallback_channel_name)
        val watchLiveButton: FontTextView? = view.findViewById(R.id.detail_watch_live_button)
        val recordButton: FontTextView? = view.findViewById(R.id.detail_record_button)

        val progressIndicatorView: ProgressIndicatorView? =
            view.findViewById(R.id.detail_overview_progress)

        /**
         * Both fields are written only by the load in updateProgressIndicator and are null before
         * it completes. prepareBookmark and play-option generation read them, and the regular one
         * also drives the progress view.
         */
        var bookmark: Bookmark? = null
        var bookmarkReplay: Bookmark? = null
    }
}
