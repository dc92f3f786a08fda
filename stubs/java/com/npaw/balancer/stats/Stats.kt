// Replaces part of the analytics/CDN-balancer SDK: collection of the balancer's statistics.
package com.npaw.balancer.stats

import android.os.SystemClock
import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.models.api.SwitchingMethod
import com.npaw.balancer.models.stats.BalancerStats
import com.npaw.balancer.providers.ProviderFactory
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.EventListener

interface BalancerStatsProvider {
    val options: BalancerOptions
    val version: String
    val currentSettings: Settings
    val stats: BalancerStats
}

class StatsCollector {
    @Volatile var responseUUID: String? = null
    @Volatile var activeSwitching: SwitchingMethod? = null
    @Volatile var cdnPriority: String? = null
    @Volatile var announcedCdns: Int = 0

    private var apiResponses = 0
    private var apiResponseTotalMs = 0L
    private var lastApiResponseMs: Long? = null
    private var manifestType: String? = null
    private var manifestVariants = 0
    private var manifestSegments = 0
    private var segmentRequests = 0
    private val bytesByCdn = ConcurrentHashMap<String, Long>()
    private val failuresByCdn = ConcurrentHashMap<String, Int>()

    @Synchronized
    fun onSucessfullApiResponse(elapsedMillis: Long) {
        apiResponses++
        apiResponseTotalMs += elapsedMillis
        lastApiResponseMs = elapsedMillis
    }

    /** Classifies a manifest body (HLS master or media playlist, DASH) and counts its variants and segments. */
    @Synchronized
    fun onNewManifest(body: String) {
        val lines = body.lineSequence().map { it.trim() }
        when {
            body.trimStart().startsWith("#EXTM3U") -> {
                manifestVariants = lines.count { it.startsWith("#EXT-X-STREAM-INF") }
                manifestSegments = lines.count { it.startsWith("#EXTINF") }
                manifestType = if (manifestVariants > 0) "HLS_MASTER" else "HLS_MEDIA"
            }
            body.contains("<MPD") -> {
                manifestType = "DASH"
                manifestVariants = Regex("<Representation[\\s>]").findAll(body).count()
                manifestSegments = Regex("<SegmentURL[\\s>]").findAll(body).count() +
                    Regex("<S\\s").findAll(body).count()
            }
            else -> {
                manifestType = "UNKNOWN"; manifestVariants = 0; manifestSegments = 0
            }
        }
    }

    @Synchronized
    fun onSegmentRequest() {
        segmentRequests++
    }

    fun onCdnBytes(cdn: String, bytes: Long) {
        bytesByCdn.merge(cdn, bytes, Long::plus)
    }

    fun onCdnFailure(cdn: String) {
        failuresByCdn.merge(cdn, 1, Int::plus)
    }

    val stats: BalancerStats
        @Synchronized get() = BalancerStats(
            responseUUID, activeSwitching, cdnPriority, announcedCdns, apiResponses, lastApiResponseMs,
            if (apiResponses > 0) apiResponseTotalMs / apiResponses else null,
            manifestType, manifestVariants, manifestSegments, segmentRequests,
            bytesByCdn.values.sum(), 0L, 0L, bytesByCdn.toMap(), failuresByCdn.toMap(),
        )

    @Synchronized
    fun shutdown() {
        bytesByCdn.clear()
        failuresByCdn.clear()
        apiResponses = 0; apiResponseTotalMs = 0L; lastApiResponseMs = null
        segmentRequests = 0
    }
}

/** Times each call of the balancer client and tells the provider factories what each host delivered. */
class BalancerOkHttpEventListener(private val providerFactories: List<ProviderFactory>) : EventListener() {
    private var callStart = 0L

    override fun callStart(call: Call) {
        callStart = SystemClock.elapsedRealtime()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        val elapsed = SystemClock.elapsedRealtime() - callStart
        providerFactories.forEach { it.onResponseBodyEnd(call.request().url.host, byteCount, elapsed) }
    }

    class Factory(private val providerFactories: List<ProviderFactory>) : EventListener.Factory {
        override fun create(call: Call): EventListener = BalancerOkHttpEventListener(providerFactories)
    }
}
