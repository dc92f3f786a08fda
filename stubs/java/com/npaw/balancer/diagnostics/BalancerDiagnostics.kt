// Replaces part of the analytics/CDN-balancer SDK: what the balancer decided and intercepted, for reports.
package com.npaw.balancer.diagnostics

import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.providers.ProviderFactory
import com.npaw.balancer.stats.BalancerStatsProvider
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.diagnostics.DiagnosticOptions
import com.npaw.shared.extensions.Log
import java.util.concurrent.atomic.AtomicInteger

class BalancerDiagnostics(
    private val statsProvider: BalancerStatsProvider,
    private val options: DiagnosticOptions,
    private val eventConsumer: EventConsumer,
    private val providerFactories: List<ProviderFactory>,
) {
    private val settingsHistory = ArrayDeque<Settings>()
    private val interceptedRequests = AtomicInteger()

    fun registerManifestApiSettings(settings: Settings) {
        synchronized(settingsHistory) {
            settingsHistory.addLast(settings)
            while (settingsHistory.size > options.maxEvents) settingsHistory.removeFirst()
        }
    }

    fun registerRequestIntercept() {
        interceptedRequests.incrementAndGet()
    }

    /** The report: decisions received, requests intercepted and the statistics. */
    fun report(): String {
        val decisions = synchronized(settingsHistory) { settingsHistory.size }
        val report = "Balancer ${statsProvider.version} (consumer $eventConsumer, ${providerFactories.size} providers): " +
            "$decisions decisions, ${interceptedRequests.get()} intercepted requests, stats ${statsProvider.stats}"
        if (options.enabled) Log.balancer.info(report)
        return report
    }
}
