/*
 * Queues analytics requests for one video session and sends them through CoreAnalytics one at a
 * time from a coroutine on the IO dispatcher. Pings are built on a timer and pushed directly,
 * without the queue. execute assembles a request's parameters from per-event key lists, listener
 * edits and mandatory keys, then adds it to a bounded deque; the loop in requestJob takes each
 * entry and holds it back while the session is still initialising. A cache of entity values is
 * shared by start/init requests and pings, so only changed entities are sent. destroy stops the
 * pings and enqueues a sentinel that ends the loop once in-flight sends finish, or forces the
 * destroyed flag after about one second.
 */
package com.npaw.analytics.video

import android.os.SystemClock
import com.npaw.analytics.diagnostics.VideoDiagnostics
import com.npaw.analytics.utils.Log.getAnalytics
import com.npaw.analytics.video.params.VideoGettersMixin
import com.npaw.core.CoreAnalytics
import com.npaw.core.sessions.VideoSession
import com.npaw.core.util.StringUtil
import com.npaw.core.util.Timer
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.diagnostics.DataEventInfo
import com.npaw.shared.extensions.Log
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * This class is responsible for executing the requests to NQS in the appropriate order
 */
class VideoPlayerNqsRequestHandler(
    private val eventConsumer: EventConsumer,
    private val method: HttpMethod,
    private val coreAnalytics: CoreAnalytics,
    private val videoAdapter: VideoAdapter,
    private val videoGettersMixin: VideoGettersMixin,
    internal val videoDiagnostics: VideoDiagnostics,
    private val arrayWillSendListeners: List<WillSendRequestListener>,
    private val session: VideoSession
): Timer.TimerEventListener {
    companion object {
        /**
         * Requested in a separate, final getParams pass after the listeners run, both in execute
         * and in executePings.
         */
        private val MANDATORY_PARAMS = listOf("code", "pluginVersion")

        /**
         * Keys requested for init, start and error requests; PARAMS_MAP selects this list by
         * service name.
         */
        private val START_PARAMS = listOf(
            "adsExpected",
            "anonymousUser",
            "appName",
            "appReleaseVersion",
            "audioCodec",
            "cdn",
            "profile",
            "bucket",
            "channel",
            "codecProfile",
            "codecSettings",
            "connectionType",
            "containerFormat",
            "contentId",
            "contentLanguage",
            "contentType",
            "cost",
            "contractedResolution",
            "deviceInfo",
            "deviceUUID",
            "dimensions",
            "drm",
            "metrics",
            "email",
            "experiments",
            "genre",
            "gracenoteID",
            "householdId",
            "imdbID",
            "ip",
            "isp",
            "live",
            "libVersion",
            "segmentDuration",
            "mediaDuration",
            "resource",
            "mediaResource",
            "navContext",
            "nodeHost",
            "nodeType",
            "nodeTypeString",
            "linkedViewId",
            "obfuscateIp",
            "package",
            "param1",
            "param2",
            "param3",
            "param4",
            "param5",
            "param6",
            "param7",
            "param8",
            "param9",
            "param10",
            "param11",
            "param12",
            "param13",
            "param14",
            "param15",
            "param16",
            "param17",
            "param18",
            "param19",
            "param20",
            "parsedResource",
            "playbackType",
            "player",
            "playerVersion",
            "playhead",
            "pluginInfo",
            "preloadDuration",
            "price",
            "program",
            "properties",
            "referer",
            "rendition",
            "saga",
            "season",
            "smartswitchConfigCode",
            "smartswitchContractCode",
            "smartswitchGroupCode",
            "streamingProtocol",
            "privacyProtocol",
            "subtitles",
            "title",
            "titleEpisode",
            "transactionCode",
            "transportFormat",
            "tvshow",
            "username",
            "userType",
            "videoCodec",
            "adsBlocked",
            "edid",
            "cdnBalancerResponseUUID",
            "triggeredEvents"
        )
        /**
         * Keys requested for adStart and adInit; adError uses them plus three more keys.
         */
        private val AD_START_PARAMS = listOf(
            "adAdapterVersion",
            "adCampaign",
            "adCreativeId",
            "adDuration",
            "adPlayerVersion",
            "position",
            "adProperties",
            "adProvider",
            "adResource",
            "adTitle",
            "audio",
            "extraparam1",
            "extraparam2",
            "extraparam3",
            "extraparam4",
            "extraparam5",
            "extraparam6",
            "extraparam7",
            "extraparam8",
            "extraparam9",
            "extraparam10",
            "fullscreen",
            "playhead",
            "player",
            "skippable",
            "adInsertionType",
            "adsBlocked",
            "triggeredEvents"
        )
        /**
         * Maps a service name to the keys passed to getParams. An event missing here gets an empty
         * key list in execute, so only its extra params, the mandatory keys and timemark are sent.
         * The ping entry is the base list that executePings extends according to player and ad
         * state.
         */
        private val PARAMS_MAP = hashMapOf(
            "init" to START_PARAMS,
            "start" to START_PARAMS,
            "error" to START_PARAMS,
            "joinTime" to listOf("joinDuration", "playhead", "triggeredEvents"),
            "pause" to listOf("playhead", "triggeredEvents"),
            "resume" to listOf("pauseDuration", "playhead", "triggeredEvents"),
            "seek" to listOf("playhead", "seekDuration", "triggeredEvents"),
            "bufferUnderrun" to listOf("bufferDuration", "playhead", "triggeredEvents"),
            "infinity/video/event" to listOf("bitrate", "playhead"),
            "stop" to listOf(
                "pauseDuration",
                "playhead",
                "bitrate",
                "totalBytes",
                "metrics",
                "cdnDownloadedTraffic",
                "p2pDownloadedTraffic",
                "uploadTraffic",
                "triggeredEvents",
                "profile",
                "bucket"
            ),
            "ping" to listOf(
                "playhead",
                "bitrate",
                "throughput",
                "droppedFrames",
                "latency",
                "metrics",
                "packetLoss",
                "packetSent",
                "playrate",
                "totalBytes",
                "cdnDownloadedTraffic",
                "p2pDownloadedTraffic",
                "uploadTraffic",
                "segmentDuration",
                "pingTime"
            ),
            "adStart" to AD_START_PARAMS,
            "adInit" to AD_START_PARAMS,
            "adError" to (AD_START_PARAMS + listOf("adTotalDuration", "adPlayhead", "player")),
            "adJoin" to listOf("adJoinDuration", "adPlayhead", "position", "playhead", "triggeredEvents"),
            "adPause" to listOf("adPlayhead", "position", "playhead", "triggeredEvents"),
            "adResume" to listOf("adPlayhead", "adPauseDuration", "playhead", "triggeredEvents"),
            "adBufferUnderrun" to listOf("adBufferDuration", "adPlayhead", "position", "playhead", "triggeredEvents"),
            "adStop" to listOf("adPlayhead", "position", "adTotalDuration", "playhead", "adViewability", "adViewedDuration", "triggeredEvents"),
            "adClick" to listOf("adPlayhead", "position", "adUrl", "playhead", "triggeredEvents"),
            "adManifest" to listOf("breaksTime", "expectedBreaks", "expectedPattern", "givenBreaks", "triggeredEvents"),
            "adBreakStart" to listOf("position", "expectedAds", "givenAds", "adInsertionType", "triggeredEvents"),
            "adBreakStop" to listOf("triggeredEvents"),
            "adQuartile" to listOf("position", "adViewability", "adViewedDuration", "triggeredEvents")
        )
        /**
         * Keys whose values are cached in lastEntities; getEntities returns only those whose value
         * changed since the last start, init or ping.
         */
        private val pingEntities = listOf(
            "pluginInfo",
            "cdn",
            "contentLanguage",
            "contentId",
            "metrics",
            "param1",
            "param2",
            "param3",
            "param4",
            "param5",
            "param6",
            "param7",
            "param8",
            "param9",
            "param10",
            "param11",
            "param12",
            "param13",
            "param14",
            "param15",
            "param16",
            "param17",
            "param18",
            "param19",
            "param20",
            "program",
            "rendition",
            "subtitles",
            "title"
        )
    }

    /**
     * Checked with <= before insertion, so a request is still accepted when 25 are queued (giving
     * 26) and rejected once 26 are waiting.
     */
    private val REQUEST_QUEUE_LIMIT = 25
    /**
     * Sentinel put on the queue by destroy; executeRequest recognises it with == and uses it to
     * end the request loop.
     */
    private val DESTROY_SERVICE_REQUEST =
        VideoAnalyticsRequest("DESTROY_SERVICE", hashMapOf(), session)

    /**
     * Runs the request loop on the IO dispatcher; uncaught throwables are logged rather than
     * propagated. destroy cancels this scope.
     */
    private val coroutineScope = run {
        val coroutineScopeExceptionHandler =
            CoroutineExceptionHandler { coroutineContext, throwable ->
                val errorMessage = "CoroutineScope error in NQS handling. Error: ${throwable.message}, Context: $coroutineContext"
                Log.getAnalytics().error(errorMessage, throwable = throwable)
            }
        CoroutineScope(Dispatchers.IO + coroutineScopeExceptionHandler)
    }

    /**
     * Separate scope for the destroy watcher, so the watcher keeps running after coroutineScope is
     * cancelled; it cancels itself once the watcher finishes.
     */
    private val destroyScope = run {
        val destroyScopeExceptionHandler =
            CoroutineExceptionHandler { coroutineContext, throwable ->
                val errorMessage = "CoroutineScope error in destroy(). Error: ${throwable.message}, Context: $coroutineContext"
                Log.getAnalytics().error(errorMessage, throwable = throwable)
            }
        CoroutineScope(Dispatchers.IO + destroyScopeExceptionHandler)
    }

    /**
     * Set by the request loop's completion handler or by the destroy watcher; once true, execute,
     * startPings and onTimerEvent return immediately.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Set by the first destroy call; getAndSet there keeps later calls from repeating the
     * shutdown.
     */
    private val destroying = AtomicBoolean(false)

    /**
     * Elapsed-realtime of the previous ping, used to compute diffTime; 0 means no baseline exists
     * yet.
     */
    private var lastSentElapsedRealtime: Long = 0

    /**
     * Number of pushes started by executeRequest whose success or fail callback has not yet run;
     * the destroy sentinel waits for it to reach 0.
     */
    @JvmField internal var requestInProgress = AtomicInteger(0)
    /**
     * Created lazily under the instance lock by the requestQueue getter.
     */
    @Volatile private var requestQueueStore: LinkedBlockingDeque<VideoAnalyticsRequest>? = null
    @Volatile private var lastEntitiesStore: MutableMap<String, String>? = null

    /**
     * Evaluated on each access, so every send goes to BLACK_HOLE while CoreAnalytics reports
     * itself disabled.
     */
    private val currentEventConsumer: EventConsumer
        get() = if(!coreAnalytics.isEnabled()) EventConsumer.BLACK_HOLE else eventConsumer

    /**
     * Creates the map on first access under the instance lock, so concurrent callers get the same
     * instance.
     */
    private val lastEntities: MutableMap<String, String>
        get(){
            return synchronized(this) {
                return lastEntitiesStore ?: mutableMapOf<String, String>().also {
                    lastEntitiesStore = it
                }
            }
        }

    private val requestQueue: LinkedBlockingDeque<VideoAnalyticsRequest>
        get() {
            return synchronized(this) {
                return requestQueueStore ?: LinkedBlockingDeque<VideoAnalyticsRequest>().also {
                    requestQueueStore = it
                }
            }
        }

    /**
     * Cancels the scope, with a message when one is given, and swallows any exception so shutdown
     * paths keep going.
     */
    private fun CoroutineScope.safeCancel(message: String? = null, cause: Throwable? = null) {
        try {
            if(message != null) cancel(message, cause) else cancel()
        } catch (e: Exception) {
            // Ignore failures while cancelling
        }
    }

    /**
     * Loops until the scope is cancelled and the queue is empty. take blocks the IO thread until
     * an entry arrives, so cancellation alone does not stop the loop; the DESTROY sentinel wakes
     * it. When the coroutine completes, for any reason, destroyed is set.
     */
    private val requestJob: DisposableHandle =
        coroutineScope.launch {
            while (isActive || requestQueue.size > 0) {
                executeRequest()
            }
        }.invokeOnCompletion { destroyed.set(true) }

    /**
     * Boolean indicating whether the current NQS request handler is destroyed or not
     */
    fun isDestroyed() = destroyed.get()

    /**
     * Boolean indicating whether the current NQS request handler is being destroyed or not
     */
    fun isDestroying() = destroying.get()

    /**
     * Handles one queue entry per loop iteration. Entries put back with putFirst are taken again
     * on the next iteration, so queue order is kept.
     */
    private suspend fun executeRequest() {
        val receivedRequest = requestQueue.take()
        // If sends are still in flight and the handler is not yet destroyed, the sentinel waits up
        // to 50 ms and then goes back to the head. The loop keeps cycling this way until the count
        // reaches 0 or the destroy watcher sets destroyed.
        if (receivedRequest == DESTROY_SERVICE_REQUEST) {
            if (requestInProgress.get() != 0 && !isDestroyed()) {
                val currentTime = SystemClock.elapsedRealtime()
                try {
                    // Loop: maximum 50ms, check every 5ms
                    while(requestInProgress.get() != 0 && (SystemClock.elapsedRealtime() - currentTime) < 50){
                        // NonCancellable lets the delay run after coroutineScope has been
                        // cancelled; a plain delay would throw there and end the loop before the
                        // sentinel is handled.
                        withContext(NonCancellable) { delay(5) }
                    }
                }catch (_: TimeoutCancellationException) {
                    // Timeout reached, the request is requeued below
                }

                // Put back at the head so the sentinel is taken before anything else on the next
                // iteration.
                requestQueue.putFirst(receivedRequest)
            } else {
                // Nothing is in flight, or the handler is already destroyed: whatever is left is
                // dropped and the scope is cancelled, so the loop condition turns false and the
                // job completes.
                requestQueue.clear()
                coroutineScope.safeCancel()
            }
        } else {
            // While the request's session is still in INIT and the target is NQS, the request is
            // not sent. It returns to the head, init is requested again, and the loop pauses 50 ms
            // before retrying. With any other consumer the request is sent at once.
            if (receivedRequest.videoSession.state == Session.State.INIT && currentEventConsumer == EventConsumer.NQS) {
                //keeping request in requestQueue till NQS service init is success
                requestQueue.putFirst(receivedRequest)
                receivedRequest.videoSession.init()
                //wait before retrying the request
                withContext(NonCancellable) { delay(50) }
            } else {
                // Plugin log requests go to BLACK_HOLE when the consumer is OFFLINE; every other
                // request goes to the current consumer.
                val currentServiceConsumer = if(receivedRequest.service == "infinity/video/pluginLogs" &&
                    EventConsumer.OFFLINE == currentEventConsumer)
                    EventConsumer.BLACK_HOLE
                else currentEventConsumer
                // Counted before the push so the destroy sentinel sees it; each of the two
                // callbacks below decrements it once.
                requestInProgress.addAndGet(1)
                // Sends with the handler's own session, whereas the INIT check above uses the
                // session stored on the request.
                coreAnalytics.pushData(
                    currentServiceConsumer,
                    receivedRequest.service,
                    method,
                    receivedRequest.params,
                    session,
                    {
                        // On success the request is recorded with diagnostics before the caller's
                        // callback runs and the in-flight count drops.
                        videoDiagnostics.registerAsSent(
                            DataEventInfo(
                                receivedRequest.service,
                                receivedRequest.params
                            )
                        )
                        receivedRequest.onSuccessCallback()
                        requestInProgress.addAndGet(-1)
                    },
                    {
                        // On failure only the caller's callback runs and the count drops; nothing
                        // is registered with diagnostics.
                        receivedRequest.onFailCallback()
                        requestInProgress.addAndGet(-1)
                    }
                )
            }
        }
    }

    /**
     * Main method to execute a specific [event] request with the given [extraParams]
     */
    @JvmOverloads
    fun execute(
        event: String,
        extraParams: Map<String, String> = mapOf(),
        onSuccessCallback: () -> Unit = {},
        onFailCallback: () -> Unit = {}
    ) {
        // Requests made after destroy has started are dropped without calling either callback.
        if (isDestroyed() || isDestroying()) return

        val params = LinkedList<String>()
        // An unknown event leaves the key list empty.
        PARAMS_MAP[event]?.let { params.addAll(it) }

        val extraParamsLocal = extraParams.toMutableMap()

        // For start and init, changed entity values fill in keys the caller did not supply, and
        // caller values win on collisions. This also refreshes the entity cache, so the first ping
        // afterwards sends only entities that changed since then.
        if (event == "start" || event == "init") {
            getEntities().forEach {
                if (!extraParamsLocal.containsKey(it.key)) {
                    extraParamsLocal[it.key] = it.value
                }
            }
        }

        // First pass: values for the event's keys are combined with the extra params, and the
        // result is copied into a mutable map that listeners can modify.
        var finalParams = videoGettersMixin.getParams(params, extraParamsLocal).toMutableMap()
        // Listeners may add, change or remove entries in finalParams before the mandatory pass.
        arrayWillSendListeners.forEach {
            it.willSendRequest(event, videoAdapter, finalParams)
        }
        // Adding mandatory params at the end to be sure they are not overriden
        params.clear()
        params.addAll(MANDATORY_PARAMS)

        // Second pass over the listener-modified map, requesting only code and pluginVersion.
        finalParams = videoGettersMixin.getParams(params, finalParams).toMutableMap()

        // timemark is wall-clock milliseconds, added only when neither the caller, the listeners
        // nor getParams supplied one.
        if (finalParams["timemark"] == null) {
            finalParams["timemark"] = "${System.currentTimeMillis()}"
        }

        // Locks on the queue so that the size check and the put happen together across concurrent
        // execute calls.
        synchronized(requestQueue) {
            // Limit the queue size
            if (requestQueue.size <= REQUEST_QUEUE_LIMIT) {
                requestQueue.put(
                    VideoAnalyticsRequest(
                        event,
                        finalParams,
                        session,
                        onSuccessCallback,
                        onFailCallback
                    )
                )
            } else {
                // An overflowing request is logged with its params and reported through the fail
                // callback; it is never queued.
                Log.getAnalytics().error("Request queue limit exceeded on VideoPlayerNqsRequestHandler. Discarded data to ${eventConsumer.name} ->  $event - $finalParams")
                onFailCallback.invoke()
            }
        }
    }

    /**
     * Restarts the ping timer with the session's configured interval. The previous timer is
     * destroyed first, so repeated calls leave only one running.
     */
    fun startPings() {
        if(isDestroyed() || isDestroying()) return

        // Keeps an existing baseline, so after stopPings and startPings the first diffTime still
        // measures from the last ping.
        if(lastSentElapsedRealtime == 0L){
            lastSentElapsedRealtime = SystemClock.elapsedRealtime()
        }

        timer?.destroy()
        timer = Timer(this, session.config.pingTimeMS).apply {
            start()
        }
    }

    /**
     * Returns the entity values that differ from the cached ones, then replaces the cache with the
     * full current set. Example: a first call with title A returns title A; a second call with
     * title still A omits title; after stopPings clears the cache, title is returned again.
     */
    private fun getEntities(): Map<String, String> {
        val entityParams = videoGettersMixin.getParams(pingEntities, emptyMap())
        val finalParams = mutableMapOf<String, String>()

        synchronized(this) {
            entityParams.forEach { (key, value) ->
                if (this.lastEntities[key] != value) {
                    finalParams[key] = value
                }
            }
        }
        // Cache the entities so that only changed ones are returned next time
        updateLastEntities(entityParams)

        return finalParams.toMap()
    }

    /**
     * Builds ping params from diffTime since the previous ping, changed entities and keys chosen
     * by player and ad state, then runs the listener and mandatory passes as execute does.
     */
    private fun executePings(): Map<String, String> {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Example: a previous ping at 10000 ms elapsed-realtime and a current time of 15000 give
        // diffTime 5000, and the baseline moves to 15000.
        val diffTime = elapsedRealtime - lastSentElapsedRealtime
        lastSentElapsedRealtime = elapsedRealtime

        val params = mutableMapOf<String, String>().apply {
            this["diffTime"] = diffTime.toString()
        }

        val entities = getEntities()
        if (entities.isNotEmpty()) {
            // Changed entities are serialized into one value under entities; the key is left out
            // when nothing changed.
            params["entities"] = StringUtil.toString(entities)
        }

        val finalParamsList = PARAMS_MAP["ping"]!!.toMutableList()
        // A paused player reports pauseDuration instead of bitrate, throughput, fps and, during an
        // ad, adBitrate.
        if (videoAdapter.playerAdapter.flagsState.isPaused)
            finalParamsList.add("pauseDuration")
        else {
            finalParamsList.add("bitrate")
            finalParamsList.add("throughput")
            finalParamsList.add("fps")
            if (videoAdapter.adAdapter.flagsState.isStarted) {
                finalParamsList.add("adBitrate")
            }
        }

        // Each duration key is added only while its state flag holds; playhead is added once the
        // player has joined.
        if (videoAdapter.playerAdapter.flagsState.isBuffering)
            finalParamsList.add("bufferDuration")
        if (videoAdapter.playerAdapter.flagsState.isSeeking)
            finalParamsList.add("seekDuration")
        if (videoAdapter.playerAdapter.flagsState.isJoined)
            finalParamsList.add("playhead")

        // These ad keys apply only while an ad has started; the ad buffer and pause durations
        // follow the ad's own flags.
        if(videoAdapter.adAdapter.flagsState.isStarted) {
            finalParamsList.add("adPlayhead")
            finalParamsList.add("adViewability")
            finalParamsList.add("adViewedDuration")
        }
        if (videoAdapter.adAdapter.flagsState.isBuffering)
            finalParamsList.add("adBufferDuration")
        if (videoAdapter.adAdapter.flagsState.isPaused)
            finalParamsList.add("adPauseDuration")

        // diffTime and entities go in as the existing map, so getParams receives them together
        // with the selected keys.
        var finalParams = videoGettersMixin.getParams(finalParamsList, params).toMutableMap()

        arrayWillSendListeners.forEach {
            it.willSendRequest("ping", videoAdapter, finalParams)
        }

        // Adding mandatory params at the end to be sure they are not overriden
        finalParamsList.clear()
        finalParamsList.addAll(MANDATORY_PARAMS)

        // Mandatory pass again, applied after the listener edits.
        finalParams = videoGettersMixin.getParams(finalParamsList, finalParams).toMutableMap()
        return finalParams
    }

    /**
     * Cancels the coroutineScope and marks the instance as destroyed once the pending requests are handled
     */
    fun destroy() {
        // Only the first call performs the shutdown, and it is skipped if the loop has already
        // ended.
        if (!destroying.getAndSet(true) && !isDestroyed()) {
            stopPings()

            // Cancelling first makes isActive false, so the loop ends once the queue is drained;
            // the sentinel put next wakes a blocked take.
            coroutineScope.safeCancel()
            requestQueue.put(DESTROY_SERVICE_REQUEST)
            // The watcher polls destroyed every 5 ms for up to 1000 ms.
            destroyScope.launch {
                try{
                    withTimeout (1000) {
                        while (!isDestroyed()) {
                            delay(5)
                        }
                    }
                }catch (e: TimeoutCancellationException) {
                    // On timeout the scope is cancelled again and pending requests are dropped.
                    // destroyed is then forced true, which also sends a cycling sentinel to the
                    // clear-and-cancel branch.
                    coroutineScope.safeCancel()
                    Log.getAnalytics().warn("Timeout while waiting for VideoPlayerNqsRequestHandler to be destroyed.")
                    requestQueue.clear()
                }

                // Mark as destroyed even if the request job did not complete in time
                destroyed.set(true)
            }.invokeOnCompletion {
                // Cancels the watcher's own scope once the watcher ends, naming the adapter's
                // identifier in the message.
                destroyScope.safeCancel("VideoPlayerNqsRequestHandler(${videoAdapter.identifier}) instance destroyed through destroy()")
            }
        }
    }

    /**
     * Stops and clears the pings timer
     */
    fun stopPings() {
        // Clearing the cache makes the next start, init or ping resend every entity.
        timer?.destroy()
        synchronized(this) {
            lastEntities.clear()
        }
    }

    /**
     * Replaces the cache contents with the latest full entity set.
     */
    private fun updateLastEntities(newEntities: Map<String, String>) {
        synchronized(lastEntities) {
            lastEntities.clear()
            lastEntities.putAll(newEntities)
        }
    }

    /**
     * @param delta Time elapsed since [startPings] or itself
     */
    override fun onTimerEvent(delta: Long) {
        // Ticks after destroy has started, or while the session is inactive, send nothing and
        // leave the diffTime baseline unchanged.
        if(isDestroyed() || isDestroying()) return

        if(!session.isActive) return

        val finalParams = executePings()
        // Pings skip the request queue and go straight to CoreAnalytics; only success is
        // registered with diagnostics, and no fail callback is passed.
        coreAnalytics.pushData(
            currentEventConsumer,
            "ping",
            method,
            finalParams,
            session,
            {
                videoDiagnostics.registerAsSent(DataEventInfo("ping", finalParams))
            }
        )
    }

    /**
     * Current ping timer; startPings destroys and replaces it, and stopPings destroys it.
     */
    var timer: Timer? = null
}
