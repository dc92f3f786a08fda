// Replaces part of the analytics/CDN-balancer SDK: the CDN providers and the loader that routes requests to them.
package com.npaw.balancer.providers

import android.content.Context
import com.npaw.balancer.Balancer
import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.diagnostics.BalancerDiagnostics
import com.npaw.balancer.models.api.CdnProvider
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.models.api.SwitchingMethod
import com.npaw.balancer.stats.StatsCollector
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.shared.core.NpawCore
import com.npaw.shared.extensions.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer

interface ProviderFactory {
    fun onManifestApiSettings(settings: Settings, manifestUrl: String)
    fun onResponseBodyEnd(host: String, byteCount: Long, elapsedMillis: Long)
    fun destroy()
}

/** Knows the CDNs of the current decision and reports which one delivered last. */
class CdnProviderFactory(
    private val accountCode: String,
    private val options: BalancerOptions,
    private val core: NpawCore,
    private val balancerApiOkHttpClient: OkHttpClient,
    private val npawEndpoint: String,
) : ProviderFactory {
    @Volatile
    private var providersByHost = emptyMap<String, CdnProvider>()

    override fun onManifestApiSettings(settings: Settings, manifestUrl: String) {
        providersByHost = settings.providersCdnList.associateBy { it.host }
    }

    override fun onResponseBodyEnd(host: String, byteCount: Long, elapsedMillis: Long) {
        val provider = providersByHost[host] ?: return
        core.registerCommonVariable(Balancer.PRODUCT_KEY, Balancer.LAST_USED_CDN, provider.name)
        Log.balancer.verbose("${provider.name} delivered $byteCount bytes in $elapsedMillis ms")
    }

    override fun destroy() {
        providersByHost = emptyMap()
        core.unregisterCommonVariable(Balancer.PRODUCT_KEY, Balancer.LAST_USED_CDN)
    }
}

/** Peer-to-peer delivery needs the P2P addon; without it (as here) this factory is never made. */
class P2pProviderFactory(
    private val accountCode: String,
    private val options: BalancerOptions,
    private val context: Context,
    private val statsCollector: StatsCollector,
    private val core: NpawCore,
) : ProviderFactory {
    override fun onManifestApiSettings(settings: Settings, manifestUrl: String) {}
    override fun onResponseBodyEnd(host: String, byteCount: Long, elapsedMillis: Long) {}
    override fun destroy() {}
}

/**
 * Sends an intercepted request to the CDNs of the decision in priority order, by replacing the
 * request's host: with switching off only the first CDN is used, with ON_ERROR a failed or
 * erroring CDN passes the request to the next one. Bytes read from each CDN are counted.
 */
class ProviderLoader(
    private val accountCode: String,
    private val options: BalancerOptions,
    private val context: Context,
    private val providerFactories: List<ProviderFactory>,
    private val statsCollector: StatsCollector,
    private val diagnostics: BalancerDiagnostics,
    private val core: NpawCore,
    private val okHttpClientProvider: Balancer.OkHttpClientProvider,
    private val defaultDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) {
    @Volatile
    private var destroyed = false

    fun onManifestAPISettings(settings: Settings) {
        Log.balancer.debug("Loader uses ${settings.providersCdnList.count { it.active }} active CDNs")
    }

    fun intercept(chain: Interceptor.Chain, settings: Settings): Response {
        val request = chain.request()
        val providers = settings.providersCdnList.filter { it.active }
        if (destroyed || providers.isEmpty()) return chain.proceed(request)
        statsCollector.onSegmentRequest()
        val candidates = if (settings.activeSwitching == SwitchingMethod.NONE) providers.take(1) else providers
        var failure: IOException? = null
        candidates.forEachIndexed { index, provider ->
            val target = request.newBuilder().url(request.url.newBuilder().host(provider.host).build()).build()
            try {
                val response = chain.proceed(target)
                if (response.isSuccessful || index == candidates.lastIndex) return response.counted(provider.name)
                response.close()
                statsCollector.onCdnFailure(provider.name)
            } catch (e: IOException) {
                failure = e
                statsCollector.onCdnFailure(provider.name)
            }
            Log.balancer.warn("${provider.name} failed for ${request.url}, trying the next CDN")
        }
        throw failure ?: IOException("No CDN answered ${request.url}")
    }

    private fun Response.counted(cdn: String): Response {
        val original = body ?: return this
        val source = object : ForwardingSource(original.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long =
                super.read(sink, byteCount).also { if (it > 0) statsCollector.onCdnBytes(cdn, it) }
        }.buffer()
        return newBuilder().body(source.asResponseBody(original.contentType(), original.contentLength())).build()
    }

    fun destroy() {
        destroyed = true
    }
}
