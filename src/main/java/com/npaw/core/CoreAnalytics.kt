/*
 * Wires one account's analytics pipeline together: HTTP sending and session creation through the
 * NQS service, offline storage in a database, per-key periodic pushes and a per-product table of
 * common variables. A one-off pushData call turns its loose map into string pairs and builds a
 * DataEvent. handleData then routes it by EventConsumer to the NQS service, the offline controller
 * or a discard. Periodic pushes keep one PushDataTimer per key; each tick calls the registered
 * RequestParams providers, merges their string pairs and sends them through the same handleData
 * path. pushDataTimers and commonVariables are each guarded by synchronizing on the map itself,
 * and the isDestroyed flag stops ticks that race with destroy(). Properties initialize top to
 * bottom, so the lifecycle callback is registered and the coroutine scope exists before the
 * services that take them are built.
 */
package com.npaw.core

import android.app.Activity
import android.app.Application
import com.npaw.core.consumers.nqs.NqsAnalyticsService
import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.core.consumers.persistance.CoreSharedPreferences
import com.npaw.core.consumers.persistance.OfflineEventsController
import com.npaw.core.consumers.persistance.db.DataEventDatabaseRepository
import com.npaw.core.consumers.persistance.db.DatabaseHelper
import com.npaw.core.data.DataEvent
import com.npaw.core.listeners.background.BackgroundDetectionLifecycleCallback
import com.npaw.core.listeners.background.BackgroundDetectionListener
import com.npaw.core.options.CoreOptions
import com.npaw.core.params.CoreParams
import com.npaw.core.sessions.CoreSession
import com.npaw.core.util.Timer
import com.npaw.core.util.extensions.putAllIfAbsent
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.NpawCore
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log
import java.util.concurrent.Future
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.future.future
import okhttp3.OkHttpClient

/**
 * This is the main entry point for the Core Analytics module.
 * It is responsible for initializing all the dependencies and providing
 * a simple interface to interact with the analytics system.
 *
 * @param accountCode The account code.
 * @param userAgent The user agent of the application.
 * @param httpClient The OkHttpClient to be used for all network requests.
 * @param coreOptions Configuration options for the core module.
 * @param application The [Application] instance, required for lifecycle callbacks and storage.
 * @param fastDataService The service for handling FastData configuration.
 * @param defaultDispatcher The default [CoroutineDispatcher] to use for background work.
 */
class CoreAnalytics(
    override val accountCode: String,
    userAgent: String,
    httpClient: OkHttpClient,
    coreOptions: CoreOptions,
    val application: Application,
    fastDataService: FastDataService,
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : NpawCore {

    /**
     * Written only inside destroy() while holding the pushDataTimers lock, but timer callbacks
     * read it without that lock, so Volatile makes the write visible to them and later ticks skip
     * sending.
     */
    @Volatile
    private var isDestroyed = false

    /**
     * Supplies currentActivity and fans background and foreground changes out to listeners added
     * through this class.
     */
    private val backgroundDetectionListener = BackgroundDetectionLifecycleCallback()

    init {
        // Registered at construction; destroy() unregisters it and then destroys the callback.
        application.registerActivityLifecycleCallbacks(backgroundDetectionListener)
    }

    /**
     * Shared by the NQS service, the offline controller and the futures from the
     * send*OfflineEvents methods. The handler only logs exceptions that reach it uncaught, so they
     * become warnings instead of crashing the app.
     */
    private val coroutineScope = CoroutineScope(
        defaultDispatcher + CoroutineExceptionHandler { _, throwable ->
            Log.core.warn("Unhandled coroutine exception: ${throwable.message}")
        },
    )

    /**
     * Sends NQS events over HTTP, creates sessions and also serves as the offline controller's
     * sender when stored events are replayed.
     */
    private val nqsService =
        NqsAnalyticsService(
            coroutineScope = coroutineScope,
            fastDataService = fastDataService,
            httpClient = httpClient,
            userAgent = userAgent,
        )

    /**
     * Created once at construction, so it stays the same for the instance's whole lifetime.
     */
    override val session: Session = nqsService.generateNewSession()

    /**
     * Kept as a field so destroy() can close the database it opens.
     */
    private val dbHelper = DatabaseHelper(application)

    /**
     * Stores events routed to OFFLINE and later replays them through nqsService when
     * sendAllOfflineEvents runs.
     */
    internal val offlineEventsController = OfflineEventsController(
        accountCode = accountCode,
        ioScope = coroutineScope,
        dataEventRepositoryImpl = DataEventDatabaseRepository(dbHelper),
        dataEventSender = nqsService,
        coreAnalytics = this,
    )

    /**
     * Returns a fresh session on each call and does not replace the session property.
     */
    fun generateNewSession() :CoreSession {
        return nqsService.generateNewSession()
    }

    /**
     * Maps productKey to a map of variableKey to value; every access synchronizes on this outer
     * map, so the inner maps need no lock of their own.
     */
    private val commonVariables = mutableMapOf<String, MutableMap<String, Any>>()

    /**
     * At most one timer per key; check-then-create and replace happen under this map's monitor.
     */
    private val pushDataTimers = mutableMapOf<String, PushDataTimer>()

    val coreSharedPreferences = CoreSharedPreferences(application)

    /**
     * isEnabled reads its flag from here, built from the passed options plus stored preferences.
     */
    override val coreParams = CoreParams(coreOptions, coreSharedPreferences)

    override fun isEnabled(): Boolean = coreParams.isEnabled

    /**
     * Requires service, method and data; if any is null the request is logged, dropped and only
     * onFailure runs. A null consumer defaults to NQS.
     */
    override fun pushData(
        eventConsumer: EventConsumer?,
        service: String?,
        method: HttpMethod?,
        data: Map<*, *>?,
        session: Session,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    ) {
        if (service != null && method != null && data != null) {
            val consumer = eventConsumer ?: EventConsumer.NQS

            // Null callbacks become no-ops, so every route below can call them without checks.
            val oldSuccessCallback = onSuccess ?: {}

            val oldFailCallback = onFailure ?: {}

            // Entries with a null key or value are dropped, so {"a" to 1, null to 2, "b" to null}
            // keeps only "a" to 1.
            val formattedDataMap = mutableMapOf<Any, Any>()
            for ((key, value) in data) {
                if (key != null && value != null) {
                    formattedDataMap[key] = value
                }
            }
            // Keys are stringified; if two different keys print the same, mapKeys keeps the later
            // entry's value.
            val userInputMap = formattedDataMap.mapKeys { it.key.toString() }
            val cleanedDataMap = userInputMap.mapValues { it.value.toString() }

            // Use the event's own timemark when present, otherwise the current time.
            val timeMarkString = cleanedDataMap["timemark"]
            // For example "12345" gives 12345L, while a missing or non-numeric value such as "abc"
            // falls back to the current time.
            val timeMarkLong = timeMarkString?.toLongOrNull() ?: System.currentTimeMillis()

            handleData(
                consumer,
                DataEvent(
                    accountCode = accountCode,
                    service = service,
                    data = cleanedDataMap,
                    session = session,
                    timemark = timeMarkLong,
                ),
                method,
                oldSuccessCallback,
                oldFailCallback,
            )
            // Returning here keeps the rejection warning and onFailure below from running for a
            // valid request.
            return
        }

        Log.core.warn(
            "PushData called with null parameters: service=${if (service == null) "null" else "set"}" +
                ", method=${if (method == null) "null" else "set"}" +
                ", data=${if (data != null) "set" else "null"}. Ignoring request.",
        )
        // On rejected input onSuccess is never called.
        onFailure?.invoke()
    }

    /**
     * Requires key, service, method, intervalMS and requestParams. If any is null the call is
     * logged and ignored, and, unlike pushData, neither callback runs.
     */
    override fun pushPeriodicDataFromCallback(
        key: String?,
        eventConsumer: EventConsumer?,
        service: String?,
        intervalMS: Long?,
        method: HttpMethod?,
        requestParams: NpawCore.RequestParams?,
        session: Session,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    ) {
        if (key != null && service != null && method != null && intervalMS != null && requestParams != null) {
            val consumer = eventConsumer ?: EventConsumer.NQS

            val oldSuccessCallback = onSuccess ?: {}

            val oldFailCallback = onFailure ?: {}

            // Sets a floor of one second: 250 becomes 1000, while 5000 stays 5000.
            val adjustedIntervalMS = 1000L.coerceAtLeast(intervalMS)

            // The containsKey check and the create or replace share one lock, so two calls with
            // the same key cannot both add a timer. The nested synchronized blocks in the callees
            // re-enter the same monitor, which JVM locks allow.
            synchronized(pushDataTimers) {
                if (pushDataTimers.containsKey(key)) {
                    // Replacing drops the old timer along with its earlier providers and
                    // callbacks; the new timer carries only this call's.
                    updatePushDataTimer(
                        key,
                        consumer,
                        service,
                        method,
                        adjustedIntervalMS,
                        requestParams,
                        session,
                        oldSuccessCallback,
                        oldFailCallback,
                    )
                } else {
                    createTimer(
                        key,
                        consumer,
                        service,
                        method,
                        adjustedIntervalMS,
                        requestParams,
                        session,
                        oldSuccessCallback,
                        oldFailCallback,
                    )
                }
            }
            return
        }

        Log.core.warn(
            "Push Periodic Data called with null parameters: key=${if (key == null) "null" else "set"}" +
                ", service=${if (service == null) "null" else "set"}" +
                ", intervalMS=${if (intervalMS == null) "null" else "set"}" +
                ", method=${if (method == null) "null" else "set"}" +
                ", requestParams=${if (requestParams == null) "null" else "set"}. Ignoring request.",
        )
    }

    /**
     * Destroys the key's timer and removes it; an unknown or null key leaves the map unchanged.
     */
    override fun unregisterPeriodicPush(key: String?) {
        synchronized(pushDataTimers) {
            pushDataTimers[key]?.timer?.destroy()
            pushDataTimers.remove(key)
        }
    }

    private fun updatePushDataTimer(
        key: String,
        eventConsumer: EventConsumer,
        service: String,
        method: HttpMethod,
        intervalMS: Long,
        requestParams: NpawCore.RequestParams,
        session: Session,
        onSuccess: () -> Unit = { },
        onFailure: () -> Unit = { },
    ) {
        // Destroy previous timer
        unregisterPeriodicPush(key)

        // Builds the replacement with the new interval after the old timer is gone.
        createTimer(key, eventConsumer, service, method, intervalMS, requestParams, session, onSuccess, onFailure)
    }

    /**
     * Builds the timer, attaches the tick handler, registers the first provider and callbacks,
     * starts it, and only then publishes it in the map.
     */
    private fun createTimer(
        key: String,
        eventConsumer: EventConsumer,
        service: String,
        method: HttpMethod,
        intervalMS: Long,
        requestParams: NpawCore.RequestParams,
        session: Session,
        onSuccess: () -> Unit = { },
        onFailure: () -> Unit = { },
    ) {
        val timer = PushDataTimer(key, service, intervalMS)
        timer.timer.addTimerCallback(
            object : Timer.TimerEventListener {
                // Each tick does nothing after destroy(), and also when the merged provider data
                // is empty.
                override fun onTimerEvent(delta: Long) {
                    if (!isDestroyed) {
                        // Reads timer.requestParams on every tick, so each send uses values
                        // fetched at that moment.
                        combineRequestParamsData(timer.requestParams)?.let { data ->
                            val timeMarkString = data["timemark"]
                            // Same rule as pushData: a numeric "timemark" from the providers wins,
                            // otherwise the current time.
                            val timeMarkLong = timeMarkString?.toLongOrNull() ?: System.currentTimeMillis()

                            // Sends with the timer's own service, and each outcome runs every
                            // callback registered on this timer, in registration order.
                            handleData(
                                eventConsumer,
                                DataEvent(
                                    accountCode = accountCode,
                                    service = timer.service,
                                    data = data,
                                    session = session,
                                    timemark = timeMarkLong,
                                ),
                                method,
                                { timer.onSuccessCallback.forEach { it() } },
                                { timer.onFailCallback.forEach { it() } },
                            )
                        }
                    }
                }
            },
        )

        // Registered before start(), so any tick fired after start() finds this call's provider
        // and callbacks.
        timer.registerPushDataRequestParams(requestParams, onSuccess, onFailure)
        timer.timer.start()

        synchronized(pushDataTimers) {
            // Re-enters the lock already held by pushPeriodicDataFromCallback on that path.
            pushDataTimers[timer.key] = timer
        }
    }

    /**
     * Calls each provider, ignores any result that is not a Map, and keeps only entries whose key
     * and value are both Strings. For example {"a" to "1", "b" to 2} contributes only "a" to "1".
     */
    private fun combineRequestParamsData(requestParamsList: List<NpawCore.RequestParams>): Map<String, String>? {
        val finalData = mutableMapOf<String, String>()
        requestParamsList.forEach { requestParams ->
            (requestParams.invoke() as? Map<*, *>)?.let { safeData ->
                val safeDataTyped = mutableMapOf<String, String>()
                safeData.forEach { (key, value) ->
                    if (key is String && value is String) {
                        safeDataTyped[key] = value
                    }
                }
                // Merged with putAllIfAbsent across providers in list order.
                finalData.putAllIfAbsent(safeDataTyped)
            }
        }

        // Returning null instead of an empty map lets the tick skip sending.
        return if (finalData.isEmpty()) null else finalData
    }

    /**
     * Completes with 0 without touching stored events.
     */
    override fun sendNoOfflineEvents(): Future<Int> {
        return coroutineScope.future {
            0
        }
    }

    override fun sendAllOfflineEvents(): Future<Int> {
        return coroutineScope.future {
            // The future completes with the count this call returns; it runs in coroutineScope, so
            // it is subject to that scope's cancellation in destroy().
            offlineEventsController.sendOfflineEvents()
        }
    }

    /**
     * Routes by consumer. Any consumer not matched here is silently ignored, and neither callback
     * runs.
     */
    private fun handleData(
        eventConsumer: EventConsumer,
        dataEvent: DataEvent,
        method: HttpMethod,
        onSucess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        when (eventConsumer) {
            EventConsumer.NQS -> nqsService.send(dataEvent, method, onSucess, onFailure)
            EventConsumer.OFFLINE -> offlineEventsController.store(dataEvent, onSucess, onFailure)
            EventConsumer.BLACK_HOLE -> {
                Log.core.warn("Discarding event ${dataEvent.name} with data ${dataEvent.data}")
                // A discarded event still counts as success for the caller.
                onSucess()
            }
            else -> {}
        }
    }

    /**
     * Returns null when either key is null, the product is unknown or the variable is unset.
     */
    override fun getCommonVariable(
        productKey: String?,
        variableKey: String?,
    ): Any? {
        productKey?.let { productKeySafe ->
            variableKey?.let { variableKeySafe ->
                synchronized(commonVariables) {
                    // This return exits getCommonVariable itself from inside the let lambdas and
                    // the lock.
                    return commonVariables[productKeySafe]?.get(variableKeySafe)
                }
            }
        }
        return null
    }

    /**
     * Ignored when any argument is null; otherwise it creates the product's inner map on first use
     * and overwrites any earlier value for the same variableKey.
     */
    override fun registerCommonVariable(
        productKey: String?,
        variableKey: String?,
        value: Any?,
    ) {
        productKey?.let { productKeySafe ->
            variableKey?.let { variableKeySafe ->
                value?.let {
                    // Logging
                    Log.core.verbose("RegisterCommonVariable productKey: $productKeySafe variableKey: $variableKeySafe value: $it")

                    synchronized(commonVariables) {
                        if (commonVariables.containsKey(productKeySafe)) {
                            commonVariables[productKeySafe]?.put(variableKeySafe, it)
                        } else {
                            // A product's map is created on its first variable, so reads for
                            // unknown products stay null.
                            commonVariables[productKeySafe] = mutableMapOf()
                            commonVariables[productKeySafe]?.put(variableKeySafe, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes only the one variable and leaves the product's map in place even when it becomes
     * empty.
     */
    override fun unregisterCommonVariable(
        productKey: String?,
        variableKey: String?,
    ) {
        productKey?.let { productKeySafe ->
            variableKey?.let { variableKeySafe ->
                // Logging
                Log.core.verbose("UnregisterCommonVariable productKey: $productKeySafe variableKey: $variableKeySafe")

                synchronized(commonVariables) {
                    if (commonVariables.containsKey(productKeySafe)) {
                        commonVariables[productKeySafe]?.remove(variableKeySafe)
                    }
                }
            }
        }
    }

    /**
     * Whatever activity the lifecycle callback currently tracks; it may be null.
     */
    val currentActivity: Activity?
        get() = backgroundDetectionListener.currentActivity

    fun addBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        backgroundDetectionListener.addBackgroundDetectionListener(listener)
    }

    fun removeBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        backgroundDetectionListener.removeBackgroundDetectionListener(listener)
    }

    /**
     * The flag and timer teardown share the timer lock, so no create can interleave and any tick
     * still running skips its send. Only then are the service, the database, the scope and the
     * lifecycle callback released.
     */
    override fun destroy() {
        Log.core.warn("CoreAnalytics instance destroyed through destroy()")

        // Cancel all timers
        synchronized(pushDataTimers) {
            isDestroyed = true
            // Every timer is destroyed before the map is cleared, so none keeps firing without an
            // entry.
            pushDataTimers.keys.forEach {
                pushDataTimers[it]?.timer?.destroy()
            }

            pushDataTimers.clear()
        }

        nqsService.destroy()

        dbHelper.close()
        try {
            // Any exception from cancelling the scope is swallowed so the lifecycle cleanup below
            // still runs.
            coroutineScope.cancel()
        } catch (e: Exception) {
            // ignore
        }

        application.unregisterActivityLifecycleCallbacks(backgroundDetectionListener)
        backgroundDetectionListener.destroy()
    }

    // region PushDataTimer
    internal inner class PushDataTimer(val key: String, val service: String, interval: Long) {
        /**
         * Built without a constructor callback; createTimer attaches the tick handler through
         * addTimerCallback.
         */
        val timer = Timer(onTimerEvent = null, deltaInterval = interval)

        private val _requestParams = mutableListOf<NpawCore.RequestParams>()
        /**
         * Exposed as read-only views of the mutable backing lists, which only
         * registerPushDataRequestParams changes.
         */
        val requestParams: List<NpawCore.RequestParams> = _requestParams

        private val _onSuccessCallback = mutableListOf<() -> Unit>()
        val onSuccessCallback: List<() -> Unit> = _onSuccessCallback

        private val _onFailCallback = mutableListOf<() -> Unit>()
        val onFailCallback: List<() -> Unit> = _onFailCallback

        fun registerPushDataRequestParams(
            requestParams: NpawCore.RequestParams,
            onSuccess: (() -> Unit)?,
            onFail: (() -> Unit)?,
        ) {
            // Null callbacks are skipped rather than stored, so the lists hold only callable
            // entries.
            _requestParams.add(requestParams)
            onSuccess?.let { _onSuccessCallback.add(it) }
            onFail?.let { _onFailCallback.add(it) }
        }
    }
    // endregion PushDataTimer
}
