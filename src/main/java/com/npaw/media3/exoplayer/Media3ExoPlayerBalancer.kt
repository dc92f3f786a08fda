/*
 * Builds Media3 data-source factories whose HTTP calls use the balancer's OkHttp client when the
 * plugin and its client are reachable, and otherwise a fallback client whose interceptor only
 * logs. The client is resolved on every access, so a custom client set earlier applies to
 * factories built afterwards.
 */
package com.npaw.media3.exoplayer

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.npaw.balancer.NPAWBalancer
import com.npaw.balancer.utils.extensions.balancer
import com.npaw.shared.extensions.Log
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class Media3ExoPlayerBalancer(private val npawPlugin: NPAWBalancer?) {
    private var fallbackClient = OkHttpClient()
    private val fallbackInterceptor = Interceptor { chain ->
        val request = chain.request()
        Log.balancer.debug("Cannot intercept $request with Balancer due to null reference")
        chain.proceed(request)
    }

    private val httpClient: OkHttpClient
        get() {
            // A null at any step of this chain falls through to the fallback path.
            npawPlugin?.balancer?.client?.let { return it }

            // Each access adds the interceptor to a fresh builder, so interceptors never pile up
            // on fallbackClient itself.
            return fallbackClient.newBuilder()
                .also { builder ->
                    Log.balancer.error("Cannot intercept requests with Balancer due to null reference")
                    builder.addInterceptor(fallbackInterceptor)
                }
                .build()
        }

    val dataSourceFactory: DataSource.Factory
        get() {
            val client = httpClient
            return OkHttpDataSource.Factory(client::newCall)
        }

    fun getDataSourceFactory(headers: Map<String, String>?): DataSource.Factory {
        return if (headers.isNullOrEmpty()) {
            dataSourceFactory
        } else {
            val client = httpClient.newBuilder()
                .addInterceptor { chain ->
                    val newRequest = chain.request().newBuilder().apply {
                        // addHeader appends rather than replaces, so a key already on the request
                        // ends up with two values.
                        headers.forEach { (key, value) -> addHeader(key, value) }
                    }.build()
                    chain.proceed(newRequest)
                }.build()
            OkHttpDataSource.Factory(client::newCall)
        }
    }

    fun setCustomOkHttpClient(okHttpClient: OkHttpClient) = apply {
        if (npawPlugin == null) {
            // Without a plugin, this client becomes the base for every later fallback client.
            fallbackClient = okHttpClient
        } else {
            npawPlugin.balancer.setCustomOkHttpClient(okHttpClient)
        }
    }

    fun getMediaSourceFactory() = DefaultMediaSourceFactory(dataSourceFactory)
}
