// Replaces part of the analytics/CDN-balancer SDK: the queued requests of the NQS service and their sending.
package com.npaw.core.consumers.nqs

import com.npaw.core.data.DataEvent
import com.npaw.core.data.OfflineEvent
import com.npaw.shared.core.HttpMethod
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

interface NqsRequest

/** Ends the service's send loop. */
object DestroyRequest : NqsRequest

abstract class NqsEventRequest(
    val event: DataEvent,
    val method: HttpMethod,
    val onSuccessCallback: () -> Unit,
    val onFailCallback: (Throwable) -> Unit,
) : NqsRequest

class NqsDataEventRequest(
    dataEvent: DataEvent,
    method: HttpMethod,
    onSuccessCallback: () -> Unit,
    onFailCallback: (Throwable) -> Unit,
) : NqsEventRequest(dataEvent, method, onSuccessCallback, onFailCallback)

/** Stored events are sent by POST, as the data may be long. */
class NqsOfflineEventRequest(
    val offlineEvent: OfflineEvent,
    onSuccessCallback: () -> Unit,
    onFailCallback: (Throwable) -> Unit,
) : NqsEventRequest(offlineEvent.event, HttpMethod.POST, onSuccessCallback, onFailCallback)

/**
 * Sends the request's event to the host of its session's config, at path [DataEvent.service], with
 * the event data plus the session code, the root session and the time mark; GET puts them in the
 * query, POST in a form body. Fails while the session has no code from the host yet.
 */
internal suspend fun NqsAnalyticsService.executeRequest(request: NqsEventRequest): Result<Unit> =
    withContext(Dispatchers.IO) {
        runCatching {
            val event = request.event
            val config = event.session.config
            if (config.token.isNullOrEmpty()) throw IOException("No session code from the analytics host yet")
            val params = LinkedHashMap(event.data)
            params.putIfAbsent("code", event.session.value)
            event.session.root?.let { params.putIfAbsent("sessionRoot", it) }
            params.putIfAbsent("system", event.accountCode)
            params.putIfAbsent("timemark", event.timemark.toString())

            val url = "${config.host.trimEnd('/')}/${event.service.trimStart('/')}".toHttpUrl()
            val builder = Request.Builder().header("User-Agent", userAgent)
            if (request.method == HttpMethod.GET) {
                builder.url(url.newBuilder().apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }.build())
            } else {
                builder.url(url).post(FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build())
            }
            httpClient.newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("${event.service} answered ${response.code}")
            }
            event.session.onRequestSent()
        }
    }
