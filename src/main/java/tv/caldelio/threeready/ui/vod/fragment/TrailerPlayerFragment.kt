/*
 * Plays a VOD trailer from one of two kinds of arguments: a movie and variant passed in, or a
 * movie id that must be fetched first. onCreate reads the arguments into item, vodVariant and
 * vodId, and startPlayback picks the path from them. With an id, the movie is fetched on an io
 * thread, then details are shown and the trailer starts on the main thread. Without an id, the
 * stored item and variant start at once; with neither, nothing starts.
 */
package tv.caldelio.threeready.ui.vod.fragment

import android.os.Bundle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.vod.VodHandler
import tv.caldelio.threeready.api.vod.model.VodItem
import tv.caldelio.threeready.api.vod.model.VodVariant

/**
 * Fragment for showing Vod trailer.
 */
class TrailerPlayerFragment : VodPlayerFragment() {

    /**
     * Holds the pending fetch so a later startPlayback or onDestroyView can cancel it.
     */
    private var disposable: Disposable? = null

    private var vodId: String? = null
    private var vodVariant: VodVariant? = null

    override fun startPlayback(casting: Boolean) {
        // An id wins over a passed item, so this path always fetches.
        if (vodId != null) {
            // Cancels an earlier fetch so two responses can't both start playback.
            RxUtils.disposeSafely(disposable)

            // On failure the error is only logged and no playback starts.
            disposable = Components.get(VodHandler::class.java)
                .getVodMovie(vodId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { RxUtils.disposeSafely(disposable) }
                .subscribe(
                    Consumer { fetchedItem ->
                        item = fetchedItem
                        updateDetails(item)
                        // The variant comes from the fetched movie, because vodVariant stays null
                        // when the id factory was used.
                        playbackManager.startVodTrailer(item, item?.firstPlayableVariant, casting)
                    },
                    Consumer { error ->
                        Log.e(TAG, "Failed to retrieve VOD [$vodId]", error)
                    })
        } else if (item != null) {
            playbackManager.startVodTrailer(item, vodVariant, casting)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a late result from updating details or starting playback after the view
        // is gone.
        RxUtils.disposeSafely(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            item = this.getParcelable(EXTRA_TRAILER_VOD)
            vodVariant = this.getParcelable(EXTRA_TRAILER_VOD_VARIANT)
            // Each factory sets only its own keys, so the others read back as null.
            vodId = this.getString(EXTRA_TRAILER_VOD_ID)
        }
    }

    companion object {
        private const val EXTRA_TRAILER_VOD = "EXTRA_TRAILER_VOD"
        private const val EXTRA_TRAILER_VOD_VARIANT = "EXTRA_TRAILER_VOD_VARIANT"
        private const val EXTRA_TRAILER_VOD_ID = "EXTRA_TRAILER_VOD_ID"

        /**
         * Use this to create a new instance of TrailerPlayerFragment.
         *
         * @param vodItem    The VOD movie  used for showing item details.
         * @param vodVariant The vod variant used for the playback.
         */
        @JvmStatic
        fun newInstance(vodItem: VodItem, vodVariant: VodVariant): TrailerPlayerFragment {
            val fragment = TrailerPlayerFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_TRAILER_VOD, vodItem)
            args.putParcelable(EXTRA_TRAILER_VOD_VARIANT, vodVariant)
            fragment.arguments = args
            return fragment
        }

        /**
         * Use this to create a new instance of TrailerPlayerFragment.
         *
         * @param vodId The id of the VOD movie used for showing item details and trailer playback.
         */
        @JvmStatic
        fun newInstance(vodId: String): TrailerPlayerFragment {
            val fragment = TrailerPlayerFragment()
            val args = Bundle()
            args.putString(EXTRA_TRAILER_VOD_ID, vodId)
            fragment.arguments = args
            return fragment
        }
    }
}
