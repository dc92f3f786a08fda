// Replaces part of the analytics/CDN-balancer SDK: asks the analytics host for a session configuration.
package com.npaw.core.consumers.nqs.fastdata

import com.npaw.core.options.CoreOptions
import com.npaw.core.params.CoreParams
import com.npaw.shared.core.nqs.Config
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * GET <host>/data?system=<account>&pluginVersion=..&outputformat=json, answered with a JSON object
 * {"q":{"h": host for the events, "c": session code, "pt": ping s, "bt": beat s, "exp": expiry s}}.
 * With `npaw.host` set the events stay on that host whatever "h" says.
 */
class FastDataService(
    private val accountCode: String,
    private val options: CoreOptions,
    private val httpClient: OkHttpClient,
) {
    val defaultFastDataConfig: Config
        get() = Config(host = options.hostUrl())

    fun requestConfig(): Config {
        val base = options.hostUrl()
        val url = "$base/data".toHttpUrl().newBuilder()
            .addQueryParameter("system", accountCode)
            .addQueryParameter("pluginVersion", CoreParams.LIB_VERSION)
            .addQueryParameter("outputformat", "json")
            .build()
        val body = httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Session configuration answered ${response.code}")
            response.body?.string().orEmpty()
        }
        val q = JSONObject(body).getJSONObject("q")
        val host = q.optString("h").takeIf { it.isNotEmpty() && System.getProperty("npaw.host").isNullOrBlank() }
            ?.let { if (it.startsWith("http")) it else (if (options.isHttpSecure) "https://" else "http://") + it }
        val defaults = defaultFastDataConfig
        return Config(
            host = host ?: base,
            token = q.optString("c").takeIf { it.isNotEmpty() },
            pingTimeMS = q.optLong("pt", defaults.pingTimeMS / 1000) * 1000,
            beatTimeMS = q.optLong("bt", defaults.beatTimeMS / 1000) * 1000,
            sessionTime = q.optLong("exp", defaults.sessionTime),
        )
    }
}
