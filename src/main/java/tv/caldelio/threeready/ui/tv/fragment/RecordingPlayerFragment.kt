package tv.caldelio.threeready.ui.tv.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.generic.model.BaseContentItem
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.pvr.PvrHandler
import tv.caldelio.threeready.api.pvr.model.Recording
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.playback.generic.contract.FailureReason
import tv.caldelio.threeready.ui.generic.listener.PaddingSeekBarListener
import tv.caldelio.threeready.ui.generic.view.ordered.icons.TvBaseOrderedIconsTypeHandler

/**
 * Player fragment for recording playback.
 */
class RecordingPlayerFragment : BroadcastPlayerFragment() {
    private var recordingId: String? = null
    private var getRecordingDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only one of the two extras is set, depending on which newInstance created the fragment.
        arguments?.run {
            item = getParcelable<Broadcast>(EXTRA_RECORDING_BROADCAST)
            recordingId = getString(EXTRA_RECORDING_ID)
        }

        seekBarListener = (object : PaddingSeekBarListener(this) {
            override fun onPrimaryProgressChanged(
                newPosition: Long,
                start: Long,
                end: Long,
                fromUser: Boolean
            ) {
                super.onPrimaryProgressChanged(newPosition, start, end, fromUser)

                // Update the restore bookmark pos only when the bookmark position is greater than 0.
                val bookmarkPosition = newPosition - start
                // Positions at or before the start, such as inside pre-padding, do not overwrite
                // the last valid bookmark.
                if (bookmarkPosition > 0) {
                    restoreBookmarkPos = bookmarkPosition
                }
            }
        })
    }

    /**
     * Start playing recording.
     */
    override fun startPlayback(casting: Boolean) {
        // Order matters: an explicit recording id wins over recording data already in item, which
        // wins over an event lookup.
        val requestRecording: Single<Recording> = when {
            // Recording explicitly requested from handler.
            recordingId != null -> Components.get(PvrHandler::class.java).getRecording(recordingId as String)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { recording: Recording ->
                    item = recording
                    // The fetched recording replaces the item and refreshes the details before
                    // playback starts.
                    updateDetails(recording)
                }

            // Recording data already present.
            item is Recording -> {
                Single.just(item as Recording)
            }

            // No recording specified, try to obtain based on broadcast details.
            else -> Components.get(PvrHandler::class.java).getRecordingByEvent(item?.eventId)
        }

        // A previous request still running is disposed so only the latest result starts playback.
        RxUtils.disposeSafely(getRecordingDisposable)
        getRecordingDisposable = requestRecording
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                RxUtils.disposeSafely(getRecordingDisposable)
            }
            .subscribe({ requestRecording ->
                requestRecording.selectFirstEntitledEvent() // Use entitled version if possible.
                playbackManager.startRecording(requestRecording, casting)
            }, { throwable ->
                Log.e(TAG, "Failed to retrieve recording", throwable)
                // Any failure to obtain the recording is reported to the player as an invalid
                // item.
                onPlaybackError(FailureReason.Invalid)
            })
    }

    /**
     * Called when the playback position has reached the end of the recording.
     */
    override fun onEndReached() {
        // Hide any opened popup window.
        dismissPopupWindows()

        super.onEndReached()
    }

    /**
     * Update recording indicators.
     */
    override fun updateOrderedIcons(item: Broadcast?) {
        // A null broadcast passes null.
        orderedIconsContainer?.update(TvBaseOrderedIconsTypeHandler::class.java, item)
    }

    override fun updateRecordingButton(broadcast: Broadcast?) {
        // While casting the recording button is always hidden instead of being updated.
        if (isCasting) {
            getRecordingIcon()?.visibility = View.GONE
        } else {
            super.updateRecordingButton(broadcast)
        }
    }

    companion object {
        private const val EXTRA_RECORDING_BROADCAST = "EXTRA_RECORDING_BROADCAST"
        private const val EXTRA_RECORDING_ID = "EXTRA_RECORDING_ID"

        /**
         * Creates a new instance of the RecordingPlayerFragment.
         *
         * @param recording The recording which should be loaded in the player.
         * @return An fresh instance of the RecordingPlayerFragment.
         */
        @JvmStatic
        fun newInstance(recording: Broadcast?) = RecordingPlayerFragment().apply {
            arguments = Bundle().apply {
                // The broadcast must be Parcelable at runtime; the cast fails for other
                // implementations.
                putParcelable(EXTRA_RECORDING_BROADCAST, recording as Parcelable?)
            }
        }

        /**
         * Creates a new instance of the RecordingPlayerFragment.
         *
         * @param recording The recording id which should be loaded in the player.
         * @return An fresh instance of the RecordingPlayerFragment.
         */
        @JvmStatic
        fun newInstance(recording: String?) = RecordingPlayerFragment().apply {
            arguments = Bundle().apply {
                // Only the id is stored; the recording is fetched from the handler when playback
                // starts.
                putString(EXTRA_RECORDING_ID, recording)
            }
        }
    }
}
