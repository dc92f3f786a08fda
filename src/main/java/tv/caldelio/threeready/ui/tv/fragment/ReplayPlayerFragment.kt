package tv.caldelio.threeready.ui.tv.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.generic.model.ContentItem
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.tv.TvHandler
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast
import tv.caldelio.threeready.playback.generic.contract.FailureReason
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.helper.ChromecastUtils
import tv.caldelio.threeready.ui.generic.listener.PaddingSeekBarListener
import tv.caldelio.threeready.ui.generic.view.ordered.icons.TvBaseOrderedIconsTypeHandler

/**
 * Fragment for showing replay player details and controls.
 */
class ReplayPlayerFragment : BroadcastPlayerFragment() {

    /**
     * Holds the pending broadcast details request, so a new playback start can cancel it.
     */
    private var disposable: Disposable? = null

    private var broadcastId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            item = getParcelable(EXTRA_REPLAY_BROADCAST)
            broadcastId = getString(EXTRA_REPLAY_BROADCAST_ID)
        }

        // Seek bar listener which also keeps track of the bookmark restore position.
        seekBarListener = object : PaddingSeekBarListener(this) {
            override fun onPrimaryProgressChanged(
                newPosition: Long, contentStart: Long, contentEnd: Long, fromUser: Boolean
            ) {
                super.onPrimaryProgressChanged(newPosition, contentStart, contentEnd, fromUser);

                // Update the bookmark restore position.
                val bookmark = newPosition - contentStart
                // Zero or negative offsets, such as a position inside the pre-padding, are skipped
                // so that the last positive restore position is kept.
                if (bookmark > 0) {
                    restoreBookmarkPos = bookmark
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        jumpToLiveImageView?.setOnClickListener {
            // Clicks are ignored while the broadcast details are still loading and no item is set.
            if (item != null) {
                // Navigate to live TV.
                val navigator: Navigator = Components.get(Navigator::class.java)
                navigator.showLivePlayer((item as Broadcast?)?.channelId)
                // Log jump to live button event.
                val event = Event(ApplicationEvent.ButtonClick)
                event.addDetail(ApplicationDetail.TrackId, "button_jump_to_live")
                Log.event(event)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Update the jump to live button state.
        updateJumpToLiveButton()
    }

    /**
     * Start the replay playback using the play item.
     */
    override fun startPlayback(casting: Boolean) {
        // If not id provided, start directly the replay.
        if (broadcastId == null) {
            startReplay(casting)
            return
        }

        // Clear previous request.
        RxUtils.disposeSafely(disposable)

        // Get complete broadcast details info.
        disposable = Components.get(TvHandler::class.java)
            .getBroadcastDetails(broadcastId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { RxUtils.disposeSafely(disposable) }
            .subscribe(Consumer { completeBroadcast: CompleteBroadcast ->
                item = completeBroadcast
                // Select the playable variant of the broadcast.
                (item as Broadcast?)?.selectEvent(broadcastId)
                updateDetails(item)
                startReplay(casting)
            }, Consumer { e: Throwable ->
                Log.e(TAG, "Failed to retrieve broadcast [$broadcastId]", e)
                // As for a recording, a broadcast that cannot be obtained is reported to the
                // player as an invalid item.
                onPlaybackError(FailureReason.Invalid)
            })
    }

    /**
     * Start the replay playback of the currently set item.
     */
    private fun startReplay(casting: Boolean) {
        // Time-shift resumes from the current playback position and uses the isCasting field
        // rather than the casting argument.
        if (ChromecastUtils.isTimeShift()) {
            // Start replay time shift.
            playbackManager.startReplayTimeShift(
                item, playbackManager.currentDetails.position, false, isCasting
            )
        } else {
            // Start regular replay.
            playbackManager.startReplayTv(item, casting)
        }
    }

    override fun onPlaybackStarted() {
        // Enable/Disable the jump to live button based on the playback type.
        jumpToLiveImageView?.isEnabled = true
        jumpToLiveImageView?.visibility = when {
            // The playback must support seek by live broadcast.
            playbackManager.currentDetails.canSeek() && (item as Broadcast?)?.isNow == true -> View.VISIBLE
            else -> View.GONE
        }
        super.onPlaybackStarted()
    }

    override fun jumpFromUser(relativePosition: Long) {
        if (item == null) {
            return
        }

        val itemStart = (item as Broadcast?)?.start ?: 0L
        val details = playbackManager.currentDetails
        val playbackType = details.type
        var playbackPos: Long = details.position

        // As timeshift buffer contains also the broadcast position
        // add an offset before doing any calculations
        if (playbackType == PlaybackType.ReplayTimeShift || playbackType == PlaybackType.ReplayTv) {
            // ReplayTimeShift and ReplayTv positions are relative to the broadcast, so the
            // broadcast start plus the pre-padding converts them to wall-clock time. With a start
            // of 1000000 ms, a pre-pad of 60 s and a position of 5000 ms, the playback position
            // becomes 1065000 ms.
            playbackPos += itemStart + TimeUnit.SECONDS.toMillis((item as Broadcast?)?.prePadSeconds?.toLong() ?: 0)
        }

        // Check if the new position is beyond live and stop replay if so
        if (playbackPos + relativePosition >= itemStart + details.bufferEnd) {
            onEndReached()
        } else if (playbackType == PlaybackType.ReplayTimeShift || playbackType == PlaybackType.ReplayTv) {
            playbackManager.jump(relativePosition)
        } else {
            // Other playback types cannot jump inside the replay buffer, so the replay is
            // restarted from the item.
            startReplay(isCasting)
        }
    }

    override fun onEndReached() {
        dismissPopupWindows()
        // Navigate to live TV.
        navigator.showLivePlayer((item as Broadcast?)?.channelId)
    }

    override fun updateOrderedIcons(item: Broadcast?) {
        orderedIconsContainer?.update(TvBaseOrderedIconsTypeHandler::class.java, item)
    }

    /**
     * Update the jump to live button state.
     */
    private fun updateJumpToLiveButton() {
        val currentItem: ContentItem? = playbackManager.currentlyPlayingItem
        var isActualBroadcast = false
        if (currentItem is Broadcast) {
            val now = System.currentTimeMillis()
            // A broadcast counts as actual when it is flagged live or when now falls strictly
            // between its start and end.
            isActualBroadcast = currentItem.isLive || currentItem.start < now && currentItem.end > now
        }
        val isActualLive = (playbackManager.currentDetails.type == PlaybackType.LiveTv)

        // If the currently playing item is not a Broadcast, the button stays hidden.
        jumpToLiveImageView?.visibility =
            if (!isActualLive && isActualBroadcast) View.VISIBLE else View.GONE
    }

    companion object {
        private const val EXTRA_REPLAY_BROADCAST = "EXTRA_REPLAY_BROADCAST"
        private const val EXTRA_REPLAY_BROADCAST_ID = "EXTRA_REPLAY_BROADCAST_ID"

        /**
         * Use this to create a new instance of ReplayPlayerFragment.
         *
         * @param broadcast The broadcast used for getting the date of replay playback.
         */
        @JvmStatic
        fun newInstance(broadcast: Broadcast): ReplayPlayerFragment {
            val fragment = ReplayPlayerFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_REPLAY_BROADCAST, broadcast)
            fragment.arguments = args
            return fragment
        }

        /**
         * Use this to create a new instance of ReplayPlayerFragment.
         *
         * @param broadcast The id of the broadcast used to get the date of replay playback.
         */
        @JvmStatic
        fun newInstance(broadcast: String): ReplayPlayerFragment {
            val fragment = ReplayPlayerFragment()
            val args = Bundle()
            args.putString(EXTRA_REPLAY_BROADCAST_ID, broadcast)
            fragment.arguments = args
            return fragment
        }
    }
}
