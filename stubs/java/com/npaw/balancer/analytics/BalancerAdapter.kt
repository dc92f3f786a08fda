// Replaces part of the analytics/CDN-balancer SDK: makes the balancer's statistics readable by the video analytics.
package com.npaw.balancer.analytics

import com.npaw.analytics.video.params.VideoGettersMixin
import com.npaw.balancer.Balancer
import com.npaw.balancer.diagnostics.BalancerDiagnostics
import com.npaw.balancer.stats.StatsCollector
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.NpawCore

/** Registers the balancer on the core as the stats provider the video params read. */
class BalancerAdapter(
    balancer: Balancer,
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    private val core: NpawCore,
    private val diagnostics: BalancerDiagnostics,
    private val statsCollector: StatsCollector,
) {
    init {
        core.registerCommonVariable(Balancer.PRODUCT_KEY, VideoGettersMixin.STATS_PROVIDER, balancer)
    }

    fun destroy() {
        core.unregisterCommonVariable(Balancer.PRODUCT_KEY, VideoGettersMixin.STATS_PROVIDER)
    }
}
