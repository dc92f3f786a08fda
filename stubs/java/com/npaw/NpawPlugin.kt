// Replaces part of the analytics/CDN-balancer SDK: the plugin entry point that builds and holds its modules.
package com.npaw

import android.app.Activity
import android.app.Application
import android.os.Build
import com.npaw.analytics.video.PlayerAdapter
import com.npaw.analytics.video.VideoAdapter
import com.npaw.balancer.Balancer
import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.NPAWBalancer
import com.npaw.core.CoreAnalytics
import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.params.CoreParams
import com.npaw.core.util.extensions.Log
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.diagnostics.DiagnosticOptions
import okhttp3.OkHttpClient

/**
 * Holds the core (sessions, sending), the CDN balancer and the options; builds video adapters.
 * Events go to the analytics host (see [AnalyticsOptions.hostUrl]) or, with isOffline, to the device store.
 */
class NpawPlugin internal constructor(
    val accountCode: String,
    private val application: Application,
    val analyticsOptions: AnalyticsOptions,
    balancerOptions: BalancerOptions = BalancerOptions(),
) : NPAWBalancer {

    private val httpClient = OkHttpClient()
    private val userAgent = "NpawPlugin/${CoreParams.LIB_VERSION} (Android ${Build.VERSION.RELEASE})"
    private val eventConsumer: EventConsumer
        get() = if (analyticsOptions.isOffline) EventConsumer.OFFLINE else EventConsumer.NQS

    internal val core = CoreAnalytics(
        accountCode, userAgent, httpClient, analyticsOptions, application,
        FastDataService(accountCode, analyticsOptions, httpClient),
    )

    override val cdnBalancer: Balancer = Balancer(
        accountCode = accountCode,
        options = balancerOptions,
        context = application,
        defaultDiagnosticOptions = DiagnosticOptions(),
        okHttpClient = httpClient,
        coreAnalytics = core,
        eventConsumer = eventConsumer,
        httpMethod = HttpMethod.GET,
        npawEndpoint = analyticsOptions.hostUrl() + "/balancer/",
    )

    fun videoBuilder() = VideoBuilder()

    inner class VideoBuilder {
        private var playerAdapter: PlayerAdapter? = null

        fun setPlayerAdapter(adapter: PlayerAdapter) = apply { playerAdapter = adapter }

        fun build(): VideoAdapter = VideoAdapter(
            playerAdapter ?: throw IllegalStateException("A player adapter is needed"),
            core, analyticsOptions, application, eventConsumer, HttpMethod.GET, httpClient,
        )
    }

    fun destroy() {
        cdnBalancer.destroy()
        core.destroy()
        NpawPluginProvider.clear(this)
    }
}

object NpawPluginProvider {
    @Volatile
    private var instance: NpawPlugin? = null

    /** Makes the plugin for [accountCode]; a plugin made earlier is destroyed. */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        accountCode: String,
        activity: Activity,
        analyticsOptions: AnalyticsOptions = AnalyticsOptions(),
        logLevel: Log.Level = Log.Level.ERROR,
    ) {
        Log.level = logLevel
        instance?.destroy()
        instance = NpawPlugin(accountCode, activity.application, analyticsOptions)
    }

    @JvmStatic
    fun getInstance(): NpawPlugin? = instance

    internal fun clear(plugin: NpawPlugin) {
        if (instance === plugin) instance = null
    }
}
