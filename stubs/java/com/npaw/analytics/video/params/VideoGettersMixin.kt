// Replaces part of the analytics/CDN-balancer SDK: the video params, from the options, the player and the balancer.
package com.npaw.analytics.video.params

import com.npaw.balancer.Balancer
import com.npaw.balancer.stats.BalancerStatsProvider
import com.npaw.core.options.AnalyticsOptions
import com.npaw.shared.core.NpawCore
import com.npaw.shared.core.params.Param
import com.npaw.shared.core.params.repository.ParamsRepository

/**
 * Content params come from the analytics options (and win over what the player tells), balancer
 * params from the values the balancer registers on the core; the others from [sources].
 */
class VideoGettersMixin(
    private val options: AnalyticsOptions,
    private val core: NpawCore,
    sources: List<Any>,
) : ParamsRepository(sources) {

    override fun getParams(keys: List<String>, extraParams: Map<String, String?>): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        super.getParams(keys, extraParams).forEach { (key, value) -> if (value != null) params[key] = value }
        return params
    }

    @Param(key = "title", priority = 5) fun getTitle() = options.contentTitle
    @Param(key = "titleEpisode", priority = 5) fun getTitleEpisode() = options.contentEpisodeTitle
    @Param(key = "channel", priority = 5) fun getChannel() = options.contentChannel
    @Param(key = "contentId", priority = 5) fun getContentId() = options.contentId
    @Param(key = "contentType", priority = 5) fun getContentType() = options.contentType
    @Param(key = "genre", priority = 5) fun getGenre() = options.contentGenre
    @Param(key = "season", priority = 5) fun getSeason() = options.contentSeason
    @Param(key = "price", priority = 5) fun getPrice() = options.contentPrice
    @Param(key = "playbackType", priority = 5) fun getPlaybackType() = options.contentPlaybackType
    @Param(key = "program", priority = 5) fun getProgram() = options.program
    @Param(key = "live", priority = 5) fun getLive() = options.isLive
    @Param(key = "resource", priority = 5) fun getResource() = options.contentResource

    @Param(key = "profile") fun getProfile() = core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.PROFILE_NAME)
    @Param(key = "bucket") fun getBucket() = core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.BUCKET_NAME)

    private val balancerStats
        get() = (core.getCommonVariable(Balancer.PRODUCT_KEY, STATS_PROVIDER) as? BalancerStatsProvider)?.stats

    @Param(key = "cdnBalancerResponseUUID") fun getCdnBalancerResponseUUID() = balancerStats?.responseUUID
    @Param(key = "cdnDownloadedTraffic") fun getCdnDownloadedTraffic() = balancerStats?.cdnDownloadedBytes
    @Param(key = "p2pDownloadedTraffic") fun getP2pDownloadedTraffic() = balancerStats?.p2pDownloadedBytes
    @Param(key = "uploadTraffic") fun getUploadTraffic() = balancerStats?.uploadedBytes

    companion object {
        /** Common variable under which the balancer registers itself as the stats provider. */
        const val STATS_PROVIDER = "statsProvider"
    }
}
