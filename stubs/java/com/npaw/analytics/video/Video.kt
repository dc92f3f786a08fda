// Replaces part of the analytics/CDN-balancer SDK: the video view tracking (adapter, options, requests).
package com.npaw.analytics.video

import android.app.Application
import com.npaw.analytics.app.params.AppParams
import com.npaw.analytics.diagnostics.VideoDiagnostics
import com.npaw.analytics.video.cdn.CdnParse
import com.npaw.analytics.video.cdn.CdnParseService
import com.npaw.analytics.video.params.VideoGettersMixin
import com.npaw.core.CoreAnalytics
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.sessions.VideoSession
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.Param
import java.util.concurrent.atomic.AtomicLong
import okhttp3.OkHttpClient

/** Per-view options; a value set here wins over the same one in the analytics options. */
class VideoOptions {
    var urlToParse: String? = null
    var contentResource: String? = null
    var isParseManifest: Boolean? = null
    var parseManifestAuth: Map<String, String>? = null
    var isParseCdnNode: Boolean? = null
    var parseCdnNodeList: MutableList<String>? = null
    var parseCdnNodeAllowedGetMethodOnRetry: Boolean? = null
    var parseCdnNameHeaderList: List<String>? = null
    var parseCdnNodeHeaderList: List<String>? = null
    var customCdnParseList: List<CdnParse.Builder>? = null

    enum class TransportFormat(val value: String) { MP4("MP4"), TS("TS"), CMF("CMF") }
}

/** Lets the app see or change video requests before they are sent. */
fun interface WillSendRequestListener {
    fun willSendRequest(service: String, videoAdapter: VideoAdapter, params: MutableMap<String, String>)
}

data class VideoAnalyticsRequest(
    val service: String,
    val params: Map<String, String>,
    val videoSession: VideoSession,
    val onSuccessCallback: () -> Unit = {},
    val onFailCallback: () -> Unit = {},
)

/**
 * Tracks the views of one player: each start opens a view (its own session and request handler),
 * whose events follow the player adapter's until stop.
 */
class VideoAdapter internal constructor(
    val playerAdapter: PlayerAdapter,
    private val core: CoreAnalytics,
    analyticsOptions: AnalyticsOptions,
    application: Application,
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    httpClient: OkHttpClient,
) {
    val options = VideoOptions()
    /** The player plays no ads here, so the ad adapter's flags stay down. */
    val adAdapter = BaseAdapter()
    val identifier = "video-${ADAPTER_IDS.incrementAndGet()}"
    val arrayWillSendListeners = mutableListOf<WillSendRequestListener>()
    val diagnostics = VideoDiagnostics()

    private val cdnParseService = CdnParseService(this, analyticsOptions, httpClient)
    private val gettersMixin = VideoGettersMixin(
        analyticsOptions, core,
        listOf(this, playerAdapter, cdnParseService, core.coreParams, AppParams(analyticsOptions, application)),
    )
    @Volatile
    private var view: VideoPlayerNqsRequestHandler? = null
    @Volatile
    private var viewSession: VideoSession? = null

    @Volatile
    var isDestroyed = false
        private set
    @Volatile
    var isDestroying = false
        private set

    init {
        playerAdapter.eventListener = ::onPlayerEvent
    }

    /** The view code: the root session code joined with the view id. */
    @Param(key = "code", priority = 10)
    fun getCode(): String? = viewSession?.value

    @Synchronized
    private fun onPlayerEvent(service: String, params: Map<String, String>) {
        if (isDestroyed || isDestroying) return
        when (service) {
            "start" -> {
                cdnParseService.execute()
                val session = VideoSession(VIEW_IDS.incrementAndGet(), core.session)
                viewSession = session
                view = VideoPlayerNqsRequestHandler(
                    eventConsumer, httpMethod, core, this, gettersMixin, diagnostics, arrayWillSendListeners, session
                ).apply {
                    execute("start", params)
                    startPings()
                }
            }
            "stop" -> {
                view?.apply {
                    execute("stop", params)
                    destroy()
                }
                view = null
            }
            else -> view?.execute(service, params)
        }
    }

    /** Sends stop for a running view, then detaches from the player. */
    fun destroy() {
        if (isDestroying || isDestroyed) return
        playerAdapter.fireStop()
        isDestroying = true
        playerAdapter.destroy()
        cdnParseService.destroy()
        isDestroyed = true
        isDestroying = false
    }

    private companion object {
        val ADAPTER_IDS = AtomicLong()
        val VIEW_IDS = AtomicLong()
    }
}
