// Replaces part of the analytics/CDN-balancer SDK: the balancer API and its decision settings.
package com.npaw.balancer.models.api

import android.os.SystemClock
import com.npaw.balancer.utils.extensions.MOSHI
import com.squareup.moshi.JsonClass
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * GET <endpoint>decision?accountCode=..&resource=<manifest>&<options> answers a JSON object:
 * {"UUID", "providers": [{"name", "host", "active"}], "activeSwitching": "NONE"|"ON_ERROR",
 * "debug", "decisionCallWaitTime" (ms), "decisionReloadIntervalPerManifest" (ms), "latencyProbe"}.
 */
interface ApiInterface {
    @GET("decision")
    suspend fun getDecision(
        @Query("accountCode") accountCode: String,
        @Query("resource") resource: String,
        @QueryMap options: Map<String, String>,
    ): Settings
}

/** Rules sent to the decision call as JSON. */
data class DynamicRules(val rules: Map<String, String> = emptyMap())

/** NONE keeps the first CDN; ON_ERROR moves to the next CDN when one fails. */
enum class SwitchingMethod { NONE, ON_ERROR }

data class CdnProvider(val name: String, val host: String, val active: Boolean = true)

@JsonClass(generateAdapter = true)
data class LatencyProbe(
    val callTimeoutMilliseconds: Long = 2_000L,
    val timeBetweenCallsMilliseconds: Long = 500L,
    val timeBetweenBurstsMilliseconds: Long = 60_000L,
)

/** One decision: the CDNs in priority order and how long it holds. */
class Settings(
    val UUID: String? = null,
    val providersCdnList: List<CdnProvider> = emptyList(),
    val activeSwitching: SwitchingMethod = SwitchingMethod.NONE,
    val debug: Boolean? = null,
    val decisionCallWaitTime: Long = 0L,
    val decisionReloadIntervalPerManifestMilliseconds: Long = 0L,
    val latencyProbe: LatencyProbe? = null,
) {
    private val initTime = SystemClock.elapsedRealtime()

    val durationSinceInitMilliseconds: Long
        get() = SystemClock.elapsedRealtime() - initTime

    val withinDecisionCallWaitTime: Boolean
        get() = durationSinceInitMilliseconds < decisionCallWaitTime

    val activeCdnHostSet: Set<String> = providersCdnList.filter { it.active }.map { it.host }.toSet()

    override fun toString() =
        "Settings(UUID=$UUID, providers=$providersCdnList, activeSwitching=$activeSwitching, " +
            "decisionCallWaitTime=$decisionCallWaitTime, reloadInterval=$decisionReloadIntervalPerManifestMilliseconds, " +
            "latencyProbe=$latencyProbe)"

    companion object {
        fun fromJson(json: Map<*, *>): Settings = Settings(
            UUID = json["UUID"] as? String,
            providersCdnList = (json["providers"] as? List<*>).orEmpty().mapNotNull { item ->
                val provider = item as? Map<*, *> ?: return@mapNotNull null
                val name = provider["name"] as? String ?: return@mapNotNull null
                val host = provider["host"] as? String ?: return@mapNotNull null
                CdnProvider(name, host, provider["active"] as? Boolean ?: true)
            },
            activeSwitching = SwitchingMethod.values().firstOrNull { it.name == json["activeSwitching"] }
                ?: SwitchingMethod.NONE,
            debug = json["debug"] as? Boolean,
            decisionCallWaitTime = (json["decisionCallWaitTime"] as? Number)?.toLong() ?: 0L,
            decisionReloadIntervalPerManifestMilliseconds =
                (json["decisionReloadIntervalPerManifest"] as? Number)?.toLong() ?: 0L,
            latencyProbe = json["latencyProbe"]?.let { MOSHI.adapter(LatencyProbe::class.java).fromJsonValue(it) },
        )
    }
}
