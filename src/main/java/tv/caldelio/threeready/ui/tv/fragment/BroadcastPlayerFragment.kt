/*
 * Extends the content player fragment so that, for a broadcast, it shows a provider logo with a
 * text fallback, the channel number and a series info row. The view is built once and reused until
 * shouldRefresh is set. updateDetails drives two loads: a Glide logo request whose listener
 * switches between the image and the channel-name text, and an Rx channel lookup. The lookup is
 * held in one disposable, which is replaced on each call and disposed when the view is destroyed.
 * Pre-padding is taken from the item's prePadSeconds when an item is set.
 */
package tv.caldelio.threeready.ui.tv.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.image.GlideOption
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.tv.TvHandler
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment

/**
 * Player fragment which shows detailed information about the current (broadcast/recording).
 */
abstract class BroadcastPlayerFragment : ContentPlayerFragment<Broadcast>() {
    private var providerLogoView: ImageView? = null
    private var providerLogoFallbackView: TextView? = null
    private var providerChannelNumberView: TextView? = null
    private var loadChannelDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is kept across calls; getAndSet(false) both reads and clears the refresh flag,
        // so one refresh request causes exactly one rebuild.
        if(rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
            rootView?.findViewById<View>(R.id.player_provider_container)?.visibility = View.VISIBLE
            providerLogoView = rootView?.findViewById<ImageView>(R.id.player_provider_logo)
            providerLogoFallbackView = rootView?.findViewById<TextView>(R.id.player_provider_logo_fallback)
            providerChannelNumberView = rootView?.findViewById<TextView>(R.id.player_provider_number)
            providerChannelNumberView?.setTextColor(layoutConfig.fontColor)
        }
        return rootView
    }

    /**
     * These view references belong to the reused rootView, so they are dropped only when the
     * fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        providerLogoView = null
        providerLogoFallbackView = null
        providerChannelNumberView = null
    }

    override fun animateAlphaForEveryPlayerItem(duration: Int, alpha: Float) {
        super.animateAlphaForEveryPlayerItem(duration, alpha)

        // The provider views fade with the same alpha and duration as the other player items.
        providerLogoView?.animate()?.alpha(alpha)?.setDuration(duration.toLong())
        providerLogoFallbackView?.animate()?.alpha(alpha)?.setDuration(duration.toLong())
        providerChannelNumberView?.animate()?.alpha(alpha)?.setDuration(duration.toLong())
    }

    /**
     * Update the ui when the playback information are available.
     *
     * @param item The currently playback data.
     */
    override fun updateDetails(item: Broadcast?) {
        super.updateDetails(item)
        // The base details are updated first, then the logo and the channel number for the same
        // item.
        updateProviderLogo(item)
        updateProviderChannelNumber(item)
    }

    /**
     * Load the current provider logo.
     *
     * @param broadcast The media item for which the logo should be loaded.
     */
    private fun updateProviderLogo(broadcast: Broadcast?) {
        context?.let { context ->
            providerLogoView?.visibility = View.VISIBLE
            // The broadcast itself is the load model; the image type option asks for its channel
            // logo, and skipMemoryCache(true) bypasses the in-memory cache on every load.
            providerLogoView?.let { logoView ->
                Glide.with(context)
                    .load(broadcast)
                    .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.ChannelLogo)
                    .skipMemoryCache(true)
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            onProviderLogoLoadFailed(broadcast)
                            // Returning false lets Glide go on with its normal failure handling
                            // after the fallback text is shown.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable, model: Any,
                            target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
                        ): Boolean {
                            // On success only the fallback is hidden; the logo view was already
                            // made visible before the load started.
                            providerLogoFallbackView?.visibility = View.GONE
                            return false
                        }
                    })
                    .into(logoView)
                    .clearOnDetach()
            }
        }
    }

    /**
     * Called if the provider logo fails to load. Display the fallback text instead.
     */
    protected fun onProviderLogoLoadFailed(broadcast: Broadcast?) {
        providerLogoView?.visibility = View.GONE
        providerLogoFallbackView?.visibility = View.VISIBLE
        providerLogoFallbackView?.text = broadcast?.channelName
    }

    /**
     * Updates the ui with the broadcast provider channel number if available.
     *
     * @param broadcast The broadcast for which the channel number need to be displayed.
     */
    private fun updateProviderChannelNumber(broadcast: Broadcast?) {
        // A null broadcast or a blank channel id returns early and leaves the previous number text
        // and visibility as they were.
        if (broadcast == null || StringUtils.isBlank(broadcast.channelId)) {
            return
        }

        // The old number is cleared while the lookup runs, and any earlier lookup is disposed so
        // only the latest result is written.
        providerChannelNumberView?.text = ""
        RxUtils.disposeSafely(loadChannelDisposable)
        loadChannelDisposable = Components.get(TvHandler::class.java)
            .getChannelById(broadcast.channelId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError {
                // On failure the number view is hidden, and the subscribe error handler logs the
                // error.
                providerChannelNumberView?.visibility = View.GONE
            }
            .doFinally {
                // When the lookup ends, by success or by error, its own disposable is released.
                RxUtils.disposeSafely(loadChannelDisposable)
            }
            .subscribe({ channel ->
                providerChannelNumberView?.visibility = View.VISIBLE
                providerChannelNumberView?.text = channel.number.toString()
            }, { error ->
                Log.e(TAG, error)
            })
    }

    override fun updateInfoRow(item: Broadcast?) {
        super.updateInfoRow(item)
        // A season/episode title is built only when the item has a series title; otherwise
        // seriesInfo is null.
        val seriesInfo =
            if (item?.seriesTitle != null) item.getTitleWithSeasonEpisode(translator, item.title, " ") else null

        // A null or blank result keeps whatever text the base class put in the info row.
        if (!StringUtils.isBlank(seriesInfo)) {
            infoRowView?.text = seriesInfo
        }
    }

    override val itemPrePadding: Long
        get() = if (item != null) {
            // For example, prePadSeconds 120 gives 120000 ms, and a null value gives 0.
            TimeUnit.SECONDS.toMillis((item?.prePadSeconds ?: 0).toLong())
        } else {
            super.itemPrePadding
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any channel lookup still pending is stopped once the view is gone.
        RxUtils.disposeSafely(loadChannelDisposable)
    }
}
