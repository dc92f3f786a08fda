/*
 * Reports playback analytics through one NPAW plugin instance, which is set up in the constructor
 * with the app release version attached. Callers then push the user, content and playback-type
 * metadata into the plugin's analytics options. Every update goes through safe calls, so nothing
 * is reported when the plugin is null. destroy releases the plugin.
 */
package tv.caldelio.threeready.api.kpi

import android.app.Activity

import com.npaw.NpawPlugin
import com.npaw.NpawPluginProvider
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.util.extensions.Log

import tv.caldelio.lib.di.Component
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType
import tv.caldelio.threeready.api.generic.model.AppVersion
import tv.caldelio.threeready.api.generic.model.ContentItem
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.api.tv.model.TvEpisode
import tv.caldelio.threeready.api.vod.model.RentOffer
import tv.caldelio.threeready.api.vod.model.VodItem

/**
 * Wrapper around NPaw/ Youbora SDK
 * Updates plugin information when user logs out and in
 */
class ElisaNpawWrapper(accountCode: String, activity: Activity) : Component {

    val plugin: NpawPlugin?

    init {
        val analyticsOptions = AnalyticsOptions()
        // The version is null when no AppVersion component is registered.
        analyticsOptions.appReleaseVersion = Components.getOrNull<AppVersion>()?.version

        NpawPluginProvider.initialize(
            accountCode,
            activity,
            analyticsOptions,
            logLevel = Log.Level.ERROR
        )

        // The instance is read after initialize so that it is the plugin just configured. It stays
        // nullable, which is why the methods below use safe calls.
        plugin = NpawPluginProvider.getInstance()
    }

    fun updateUsername(username: String?) {
        plugin?.analyticsOptions?.username = username
    }

    fun onLogout() {
        updateUsername(null)
    }

    fun destroy() {
        plugin?.destroy()
    }

    fun updateVideoParams(title: String?, channelId: String?, episodeTitle: String?) {
        plugin?.analyticsOptions?.contentTitle = title
        plugin?.analyticsOptions?.contentChannel= channelId
        plugin?.analyticsOptions?.contentEpisodeTitle = episodeTitle
    }

    /**
     * Transforms the playback type to the reported content playback type,
     * timeshift modes are reported as TIMESHIFT.
     */
    fun updatePlaybackType(playbackType: PlaybackType?) {
        // Two timeshift modes map to one value, so LocalTimeShift reports "TIMESHIFT". A null type
        // becomes the literal string "null", not a null option.
        plugin?.analyticsOptions?.contentPlaybackType = when (playbackType) {
            PlaybackType.ReplayTimeShift, PlaybackType.LocalTimeShift -> "TIMESHIFT"
            PlaybackType.VodFeature, PlaybackType.VodTrailer -> "VOD"
            PlaybackType.Recording -> "RECORDING"
            PlaybackType.ReplayTv -> "CATCHUP"
            PlaybackType.LiveTv, PlaybackType.LivePpv -> "LIVE"
            PlaybackType.Cast -> "CAST"
            null -> "null"
        }
        // isLive is true only for LiveTv, so LivePpv reports type "LIVE" with isLive false.
        plugin?.analyticsOptions?.isLive = playbackType == PlaybackType.LiveTv
    }

    fun updateContentInfo(item: ContentItem) {
        plugin?.analyticsOptions?.apply {
            contentId = item.id
            contentTitle = item.title
            contentGenre = item.genres.firstOrNull()
            contentSeason = item.seasonNumber?.toString()
            // reset the type specific fields
            contentType = null

            // Each of these fields is set by at most one branch below, so clearing them first
            // keeps values from a previously reported item out of the next one.
            contentChannel = null
            contentEpisodeTitle = null
            contentPrice = null
            program = null

            when (item) {
                is Broadcast -> {
                    contentType = "Broadcast"
                    contentChannel = item.channelId
                    program = item.programId

                    // For a series episode, the series title overwrites the item title set above,
                    // and the item's own title moves to the episode title.
                    if (item is TvEpisode && item.isEpisode) {
                        // assign series data to regular title info
                        // episode info to custom info
                        contentTitle = item.seriesTitle
                        contentEpisodeTitle = item.title
                    }
                }

                is VodItem -> {
                    contentType = "Vod"
                    // The price is the first offer's first price option amount. Any missing step
                    // in the chain leaves the price null.
                    contentPrice = item.firstPlayableVariant?.getOffers()
                        ?.firstOrNull()?.priceOptions?.firstOrNull()?.currencyAmount?.toString()
                }

                else -> {
                    // The fully qualified name keeps the app logger apart from the imported NPAW
                    // Log.
                    tv.caldelio.threeready.api.logger.Log.e("ElisaNpawWrapper", "Unknown ContentItem type: ${item::class.java.simpleName} [expected VodItem or Broadcast]")
                    contentType = "Unknown"
                }
            }
        }
    }
}
