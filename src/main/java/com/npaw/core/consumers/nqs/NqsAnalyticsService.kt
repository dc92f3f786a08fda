/*
 * Queues NQS analytics requests and sends them one at a time from a single worker coroutine
 * launched on the given scope. Callers enqueue through send, which reports by callbacks, or
 * through asyncSend, which suspends until its request is done. Both check isDestroyed and enqueue
 * under the queue's lock, so nothing is added once the service is destroyed. Before taking each
 * new request, the worker retries earlier failed requests, keeping failed stop, error and adError
 * events whose session is still usable. destroy enqueues a sentinel that ends the worker after the
 * requests ahead of it.
 */
package com.npaw.core.consumers.nqs

import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.core.data.DataEvent
import com.npaw.core.data.OfflineEvent
import com.npaw.core.sessions.CoreSession
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log
import java.util.concurrent.LinkedBlockingDeque
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * NQS service managing send/asyncSend and the dispatching
 * of each request.
 */
class NqsAnalyticsService(
    private val coroutineScope: CoroutineScope,
    private val fastDataService: FastDataService,
    /**
     * Used for handling the HTTP calls
     */
    internal val httpClient: OkHttpClient,
    /**
     * The custom user agent used in the calls
     */
    internal val userAgent: String
) {
    /**
     * Also serves as the lock for send, asyncSend and destroy, so the isDestroyed check and the
     * put happen as one step.
     */
    private val requestQueue = LinkedBlockingDeque<NqsRequest>()

    /**
     * Read by caller threads and written both under the queue lock and from the worker's
     * completion handler.
     */
    @Volatile
    var isDestroyed = false
        private set

    init {
        coroutineScope.launch {
            // Holds requests waiting for a retry; retryOrFail keeps its size at or below
            // MAX_RETRY_REQUESTS.
            val failedRequests = ArrayDeque<NqsEventRequest>(MAX_RETRY_REQUESTS)
            loop@while (isActive || requestQueue.size > 0) {
                // Retry the pending failed requests until one of them fails again
                var error = false
                // Stops at the first failure: with A, B and C waiting and B failing, A is done, B
                // goes behind C, and C waits for the next pass.
                while (!error) {
                    val request = (synchronized(failedRequests) {
                        if (failedRequests.isEmpty()) null else failedRequests.removeFirst()
                    }) ?: break

                    processRequest(request).onSuccess {
                        request.onSuccessCallback()
                    }.onFailure { e ->
                        error = true
                        retryOrFail(request, failedRequests, e)
                    }
                }

                // take() blocks its thread until a request arrives, so it runs on the IO
                // dispatcher rather than the scope's own.
                val request = withContext(Dispatchers.IO) {
                    requestQueue.take()
                }

                when (request) {
                    is NqsEventRequest -> {
                        processRequest(request).onSuccess {
                            request.onSuccessCallback()
                        }.onFailure { e ->
                            retryOrFail(request, failedRequests, e)
                        }
                    }

                    // destroy puts this sentinel last, so every request queued before it has
                    // already been handled.
                    DestroyRequest -> break@loop
                }
            }
        }.invokeOnCompletion {
            // Runs however the worker ends, so afterwards send drops requests and asyncSend fails.
            isDestroyed = true
        }
    }

    /**
     * Generates a new session compatible with the current NQS service
     */
    fun generateNewSession(): CoreSession {
        return CoreSession(fastDataService = fastDataService)
    }

    /**
     * Sends the [DataEvent] using the provided [method], [onSuccessCallback]
     * will be called when the event has been dispatched successfully and [onFailCallback] in case of an error
     */
    fun send(
        dataEvent: DataEvent,
        method: HttpMethod,
        onSuccessCallback: () -> Unit,
        onFailCallback: () -> Unit
    ) {
        synchronized(requestQueue) {
            // A destroyed service drops the event without calling either callback.
            if (isDestroyed) return

            requestQueue.put(
                NqsDataEventRequest(
                    dataEvent = dataEvent,
                    method = method,
                    onSuccessCallback = onSuccessCallback,
                    onFailCallback = { onFailCallback() }
                )
            )
        }
    }

    /**
     * Sends an [OfflineEvent] suspending until this request has been dispatched successfully
     */
    suspend fun asyncSend(offlineEvent: OfflineEvent): Result<Unit> = coroutineScope {
        runCatching {
            // The worker's callbacks resume this continuation, with Unit on success or with the
            // error on failure, which runCatching turns into a failed Result.
            suspendCancellableCoroutine<Unit> { continuation ->
                synchronized(requestQueue) {
                    if (isDestroyed) {
                        // Thrown inside the block, this is caught by runCatching as a failed
                        // Result without suspending.
                        throw IllegalStateException("NQS Analytics service is destroyed")
                    }

                    requestQueue.put(
                        NqsOfflineEventRequest(
                            offlineEvent = offlineEvent,
                            onSuccessCallback = {
                                continuation.resume(Unit)
                            },
                            onFailCallback = {
                                continuation.resumeWithException(it)
                            }
                        )
                    )
                }
            }
        }
    }

    private suspend fun processRequest(request: NqsEventRequest): Result<Unit> {
        return coroutineScope {
            this@NqsAnalyticsService.executeRequest(request)
        }
    }

    private fun retryOrFail(request: NqsEventRequest, deque: ArrayDeque<NqsEventRequest>, e: Throwable) {
        // Only stop, error and adError events are kept for retry; any other failure is reported at
        // once.
        if (request.event.name in RETRYABLE_SERVICES) {
            // A session still in INIT or active can take a retry; otherwise the failure goes
            // straight to the callback.
            val validSession = request.event.session.state == Session.State.INIT || request.event.session.isActive
            // The cap counts requests already waiting: with 25 there, a 26th failure calls
            // onFailCallback instead of being kept.
            if (!validSession || synchronized(deque) { deque.size } >= MAX_RETRY_REQUESTS) {
                request.onFailCallback(e)
                return
            }

            synchronized(deque) {
                deque.add(request)
            }
        } else {
            request.onFailCallback(e)
        }
    }

    fun destroy() {
        synchronized(requestQueue) {
            if (isDestroyed) return

            // isDestroyed is set under the lock before the sentinel is added, so no request can be
            // queued behind it.
            isDestroyed = true
            Log.core.verbose("NQSAnalyticsService instance destroyed through destroy()")
            requestQueue.add(DestroyRequest)
        }
    }

    companion object {
        /**
         * Upper bound on failed requests held for retry at once.
         */
        private const val MAX_RETRY_REQUESTS = 25
        private val RETRYABLE_SERVICES = arrayOf(
            "stop",
            "error",
            "adError"
        )
    }
}
