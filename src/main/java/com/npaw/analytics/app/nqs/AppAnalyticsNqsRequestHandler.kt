/*
 * Queues analytics requests for an app session and sends them one at a time from a background IO
 * coroutine, passing each to coreAnalytics.pushData with the current event consumer. execute
 * builds the parameters from PARAMS_MAP through paramsRepository, lets the listeners change them,
 * and adds the request to a blocking deque that the looping job drains. Beats skip the queue: a
 * Timer calls onTimerEvent, which pushes a beat directly, but only after a session start has been
 * queued. destroy stops beats, cancels the request scope and posts a sentinel request to wake the
 * loop. It then waits up to one second for the loop to finish.
 */
package com.npaw.analytics.app.nqs

import android.os.SystemClock

import com.npaw.analytics.app.WillSendRequestListener
import com.npaw.analytics.utils.Log.analytics
import com.npaw.core.CoreAnalytics
import com.npaw.core.sessions.AppSession
import com.npaw.core.util.Timer
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.repository.ParamsRepository
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log

import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AppAnalyticsNqsRequestHandler(
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    private val coreAnalytics: CoreAnalytics,
    private val paramsRepository: ParamsRepository,
    private val arrayWillSendListeners: List<WillSendRequestListener>,
    private val appSession: AppSession
): Timer.TimerEventListener {

    /**
     * Elapsed-realtime of the last beat, where 0 means timing has not started. executeBeats
     * derives diffTime from it, e.g. last 10000 and now 15000 give "5000".
     */
    private var lastSentElapsedRealtime: Long = 0
    /**
     * Set when a session start is queued, not when it is sent. Beats are suppressed until then.
     */
    private var startSent: Boolean = false

    private val requestQueue = LinkedBlockingDeque<AppAnalyticsRequest>()
    var timer: Timer? = null

    /**
     * The check in execute uses a strict >, so up to 26 requests from execute can wait in the
     * queue.
     */
    private val REQUEST_QUEUE_LIMIT = 25

    /**
     * destroy puts this sentinel so a blocked take() returns. executeRequest recognises it and
     * clears whatever is still queued.
     */
    private val DESTROY_SERVICE_REQUEST = AppAnalyticsRequest("DESTROY_SERVICE", HashMap(), appSession)

    private val destroyed = AtomicBoolean(false)
    val isDestroyed get() = destroyed.get()

    private val destroying = AtomicBoolean(false)
    val isDestroying get() = destroying.get()

    /**
     * Swallows any exception from cancel so the destroy steps that follow still run.
     */
    private fun safeCancel(coroutineScope: CoroutineScope, message: String? = null, cause: Throwable? = null) {
        try {
            if(message != null) {
                coroutineScope.cancel(message, cause)
            } else {
                coroutineScope.cancel()
            }
        } catch (_: Exception) {}
    }

    /**
     * Kept apart from coroutineScope so the destroy wait keeps running after the request scope is
     * cancelled.
     */
    private val destroyScope = CoroutineScope(
        Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            Log.analytics.error("Error destroying NQSAnalyticsService: $exception")
        })

    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.analytics.error("Error on AppAnalyticsNqsRequestHandler: $exception")
    }

    private val coroutineScope = CoroutineScope(
        Dispatchers.IO + exceptionHandler
    )

    // Keeps draining the queue until the scope is cancelled and no requests are left
    private val requestJob = coroutineScope.launch {
        // Once the scope is cancelled, isActive is false, but the loop keeps going while requests
        // remain. It ends only when the scope is cancelled and the queue is empty.
        while (isActive || requestQueue.size > 0) {
            executeRequest()
        }
    }.invokeOnCompletion {
        // Marks the handler destroyed when the loop job completes. The waiter in destroy polls for
        // this.
        destroyed.set(true)
    }

    /**
     * The getter builds a new map on every access. Events not listed here get no default parameter
     * names, only the caller's extra params.
     */
    private val PARAMS_MAP: Map<String, List<String>>
        get() = hashMapOf(
            "infinity/session/start" to listOf(
                "appName", "appReleaseVersion", "contentLanguage", "connectionType",
                "deviceInfo", "deviceUUID", "dimensions", "ip", "isp", "language", "libVersion", "navContext",
                "obfuscateIp", "privacyProtocol", "param1", "param2", "param3", "param4", "param5", "param6", "param7",
                "param8", "param9", "param10", "param11", "param12", "param13", "param14", "param15", "param16",
                "param17", "param18", "param19", "param20", "referer", "username", "userType", "adsBlocked", "edid",
                "triggeredEvents"
            ),
            "infinity/session/event" to listOf("navContext", "triggeredEvents"),
            "infinity/session/nav" to listOf("navContext", "username", "triggeredEvents"),
            "infinity/session/beat" to listOf("sessionMetrics"),
            "infinity/session/stop" to listOf("sessionMetrics", "triggeredEvents")
        )

    /**
     * When analytics is disabled, requests still leave the queue but go to BLACK_HOLE.
     */
    private fun getCurrentEventConsumer(): EventConsumer {
        if(!coreAnalytics.isEnabled()) return EventConsumer.BLACK_HOLE
        return eventConsumer
    }

    private suspend fun executeRequest() {
        val request = requestQueue.take()
        if(request == DESTROY_SERVICE_REQUEST) {
            requestQueue.clear()
            return
        } else {
            // If the session is still INIT and the target is NQS, the request goes back to the
            // head of the queue, the session is inited, and the loop pauses 50 ms. The pause is
            // non-cancellable so a destroy does not cut it short. The same request is taken again
            // until the session leaves INIT.
            if (request.appSession.state == Session.State.INIT) {
                if (getCurrentEventConsumer() == EventConsumer.NQS) {
                    requestQueue.putFirst(request)
                    request.appSession.init()
                    withContext(NonCancellable) { delay(50) }
                    return
                }
            }

            coreAnalytics.pushData(
                getCurrentEventConsumer(),
                request.service,
                httpMethod,
                request.params,
                request.appSession,
                request.onSuccessCallback,
                request.onFailCallback
            )
        }
    }

    @JvmOverloads
    fun execute(
        event: String?,
        extraParams: Map<String, String?>? = emptyMap(),
        appSession: AppSession,
        onSuccess: (() -> Unit)? = {},
        onFail: (() -> Unit)? = {}
    ) {

        // Requests made during or after destroy are dropped without calling onFail.
        if (isDestroying || isDestroyed) {
            return
        }
        // Null callbacks become no-ops, so every queued request carries both callbacks.
        val onSuccessCallback: () -> Unit = onSuccess ?: {}
        val onFailCallback: () -> Unit = onFail ?: {}
        val requestParams = extraParams ?: emptyMap()
        if (event == null) {
            Log.analytics.warn("`execute` : wrong params, event is null. Ignoring...")
            return
        }

        val parametersList: MutableList<String> = LinkedList()

        val paramsDefaultList = PARAMS_MAP[event]
        if(paramsDefaultList != null) {
            parametersList.addAll(paramsDefaultList)
        }

        // The map is mutable so the listeners below can change parameters before the request is
        // queued.
        val params = paramsRepository.getParams(parametersList, requestParams).toMutableMap()

        // Let the listeners see all the requests before being sent
        arrayWillSendListeners.forEach {
            it.willSendRequest(event, params)
        }

        // Adding request to the queue
        synchronized(requestQueue) {
            if(requestQueue.size > REQUEST_QUEUE_LIMIT) {
                Log.analytics.error(
                    "Request queue limit exceeded on AppAnalyticsNqsRequestHandler. Discarded data to ${eventConsumer.name} ->  $event - $params"
                )
                // onFail runs on the caller's thread when the request is rejected.
                onFailCallback.invoke()
                return
            }
            requestQueue.add(
                AppAnalyticsRequest(
                    event,
                    params,
                    appSession,
                    onSuccessCallback,
                    onFailCallback
                )
            )
        }

        // Only reached when the start request was actually queued.
        if (event == "infinity/session/start") {
            startSent = true
        }
    }

    /**
     * Counts waiting requests only. A request already taken and being pushed is not included.
     */
    fun isRunningNQSSequence(): Boolean = requestQueue.isNotEmpty()

    fun startBeats() {
        if (isDestroyed || isDestroying) {
            return
        }
        
        // The first call only records the time. A later call sends a beat at once if more than
        // half of beatTimeMS has passed, e.g. beatTimeMS 30000 and 20000 ms elapsed gives a forced
        // beat.
        if (lastSentElapsedRealtime == 0L) {
            lastSentElapsedRealtime = SystemClock.elapsedRealtime()
        } else if (SystemClock.elapsedRealtime() - lastSentElapsedRealtime > appSession.config.beatTimeMS / 2) {
            forceSendBeat(appSession)
        }
        
        // Destroys any previous timer so only one drives onTimerEvent.
        timer?.destroy()
        timer = Timer(
            this,
            appSession.config.beatTimeMS
        )
        timer?.start()
    }

    /**
     * Pushes a beat directly, bypassing the queue and its limit. It needs startSent and an active
     * session.
     */
    fun forceSendBeat(appSession: AppSession) {
        if (isDestroying || isDestroyed) {
            return
        }
        
        if (!startSent) {
            return
        }
        if (!appSession.isActive) return
        
        coreAnalytics.pushData(
            getCurrentEventConsumer(),
            "infinity/session/beat",
            httpMethod,
            executeBeats(),
            appSession
        )
    }

    /**
     * Also advances lastSentElapsedRealtime, so each beat's diffTime counts from the previous
     * beat.
     */
    private fun executeBeats(): MutableMap<String, String?> {
        val actualTime = SystemClock.elapsedRealtime()
        val extraParams = LinkedHashMap<String, String?>()
        extraParams["diffTime"] = (actualTime - lastSentElapsedRealtime).toString()
        lastSentElapsedRealtime = actualTime

        val parametersList: MutableList<String> = LinkedList()

        val paramsDefaultList = PARAMS_MAP["infinity/session/beat"]
        if(paramsDefaultList != null) {
            parametersList.addAll(paramsDefaultList)
        }

        val params = paramsRepository.getParams(parametersList, extraParams).toMutableMap()

        arrayWillSendListeners.forEach {
            it.willSendRequest("infinity/session/beat", params)
        }

        return params
    }

    fun destroy() {
        // getAndSet lets only the first caller continue.
        if (isDestroyed || destroying.getAndSet(true)) {
            return
        }

        // destroying is already set, so the beat inside stopBeats returns early here. Only the
        // timer is stopped.
        stopBeats()

        safeCancel(
            coroutineScope
        )

        // Wakes the loop if it is blocked in take() on an empty queue.
        requestQueue.put(DESTROY_SERVICE_REQUEST)

        destroyScope.launch {
            try {
                // Polls every 50 ms for up to 1000 ms. On timeout it cancels again and clears
                // pending requests, then marks the handler destroyed either way.
                withTimeout(1000) {
                    while (!isDestroyed) {
                        delay(50)
                    }
                }
            } catch(_: TimeoutCancellationException) {
                safeCancel(
                    coroutineScope
                )

                requestQueue.clear()
            }

            destroyed.set(true)
        }.invokeOnCompletion {
            // Once the wait ends, destroyScope cancels itself.
            try {
                safeCancel(
                    destroyScope,
                    "AppAnalyticsNqsRequestHandler instance destroyed through destroy()"
                )
            } catch (_: Exception) {

            }
        }
    }

    fun stopBeats() {
        forceSendBeat(
            appSession
        )

        timer?.destroy()
    }

    /**
     * Timer callback with the same guards as forceSendBeat. It builds the beat params and pushes
     * them without queuing.
     */
    override fun onTimerEvent(delta: Long) {
        if (isDestroyed || isDestroying) {
            return
        }

        if (!startSent) {
            return
        }

        if (!appSession.isActive) return
        val params = executeBeats()
        coreAnalytics.pushData(
            getCurrentEventConsumer(),
            "infinity/session/beat",
            httpMethod,
            params,
            appSession
        )
    }

}
