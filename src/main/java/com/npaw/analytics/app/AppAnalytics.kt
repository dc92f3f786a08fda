/*
 * Runs app-level analytics sessions on top of a core analytics instance. `begin` and
 * `fireSessionStart` wrap a new core session in a `Session`, send a start request and start beats.
 * `fireNav` and `fireEvent` first restart an expired session, then send nav or event requests
 * through the active session's request handler. `stopSession` waits for queued requests, then
 * sends stop and destroys the session. State is shared through the atomic `flags.isSessionStarted`
 * gate, `activeSession`, and `stillAliveSessions`, which `destroy()` polls before it finishes.
 */
package com.npaw.analytics.app

import android.app.Application
import com.npaw.analytics.app.flags.AppAnalyticsFlags
import com.npaw.analytics.app.nqs.AppAnalyticsNqsRequestHandler
import com.npaw.analytics.app.params.AppParams
import com.npaw.analytics.app.utils.AppUtils
import com.npaw.analytics.utils.Log.analytics
import com.npaw.core.CoreAnalytics
import com.npaw.core.listeners.background.BackgroundDetectionListener
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.sessions.AppSession
import com.npaw.core.sessions.CoreSession
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.Param
import com.npaw.shared.core.params.repository.ParamsRepository
import com.npaw.shared.core.sessions.Session.State as SessionState
import com.npaw.shared.extensions.Log
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

open class AppAnalytics(
        @Suppress("MemberVisibilityCanBePrivate")
        protected val coreAnalytics: CoreAnalytics, // Visible for subclasses
        internal val analyticsOptions: AnalyticsOptions,
        private val application: Application,
        internal val eventConsumer: EventConsumer,
        internal val httpMethod: HttpMethod
) {

    @Suppress("MemberVisibilityCanBePrivate")
    internal val arrayWillSendListeners by lazy { mutableListOf<WillSendRequestListener>() }
    /**
     * Adds the listener only if it is not already present, so registering the same listener twice
     * leaves one entry. Every `Session` handler receives this same list instance, so later
     * additions reach existing sessions.
     */
    fun addOnWillSendRequestListener(willSendRequestListener: WillSendRequestListener) = arrayWillSendListeners.let {
        if (!it.contains(willSendRequestListener)) it.add(willSendRequestListener)
    }
    fun removeOnWillSendRequestListener(willSendRequestListener: WillSendRequestListener) {
        arrayWillSendListeners.remove(willSendRequestListener)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    val appParams by lazy { AppParams(analyticsOptions, application.applicationContext) }

    @Suppress("MemberVisibilityCanBePrivate")
    internal val stillAliveSessions by lazy { Collections.synchronizedList(mutableListOf<Session>()) }

    @Suppress("MemberVisibilityCanBePrivate")
    open val flags: AppAnalyticsFlags by lazy { AppAnalyticsFlags() }

    @Suppress("MemberVisibilityCanBePrivate")
    @Volatile
    var isDestroyed = false
        private set
    @Volatile
    var isDestroying = false
        private set

    /**
     * The setter prunes destroyed sessions and registers the new one once. Example: list [A
     * destroyed, B alive] and assigning C gives [B, C]; reassigning B keeps [B] without a
     * duplicate.
     */
    private var activeSession: Session? = null
        set(value) {
            synchronized(stillAliveSessions) {
                var found = false
                stillAliveSessions.iterator().let {
                    while (it.hasNext()) {
                        val session = it.next()
                        if (session == value) {
                            found = true
                        }
                        if (session.isDestroyed) {
                            it.remove()
                        }
                    }
                }
                if (!found) stillAliveSessions.add(value)
            }
            field = value
        }

    /**
     * The last screen name and dimensions are kept so `recoverSession` can restart an expired
     * session with the same context.
     */
    private var lastScreenName: String? = null
    private var lastDimensions: Map<String, String>? = null

    private fun createNewSession() {
        activeSession = Session(coreAnalytics.generateNewSession())
    }

    private val appAnalyticsBackgroundDetectionListener: BackgroundDetectionListener =
            object : BackgroundDetectionListener {
                // Only pauses beats; the session stays active and is not stopped.
                override fun onEnterBackground() {
                    if (flags.isStarted && analyticsOptions.isAutoDetectBackground) {
                        activeSession?.apply { this.stopBeats() }
                    }
                }

                // When `recoverSession` restarts an expired session, `fireSessionStart` has
                // already started beats, so beats are only resumed here for a session that was not
                // recovered.
                override fun onEnterForeground() {
                    // recoverSession() returns true if it recovers a session
                    if (flags.isStarted && analyticsOptions.isAutoDetectBackground && !recoverSession()) {
                        activeSession?.apply { this.startBeats() }
                    }
                }
            }

    // Exceptions thrown while destroying are ignored
    private val destroyScope: CoroutineScope =
        CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    init {
        // Registered for this instance's lifetime; `destroy()` removes it.
        coreAnalytics.addBackgroundDetectionListener(appAnalyticsBackgroundDetectionListener)
    }

    /**
     * Starts a session. If a session is already started, it forces a new one when [forceNewSession] is true,
     * otherwise it sends a navigation.
     */
    @JvmOverloads
    open fun begin(screenName: String? = null, dimensions: Map<String, String>? = hashMapOf(), forceNewSession: Boolean? = false) {
        val sessionDimensions = dimensions ?: hashMapOf()
        // If no session is started, it starts one. Otherwise it restarts the session only when
        // `forceNewSession` is true, and in every other case it sends a nav.
        if (!flags.isSessionStarted.get()) {
            fireSessionStart(screenName, sessionDimensions)
        } else {
            if (forceNewSession == true) {
                forceNewSession(screenName, sessionDimensions)
            } else {
                fireNav(screenName)
            }
        }
    }

    @JvmOverloads
    open fun fireSessionStart(screenName: String? = null, dimensions: Map<String, String>? = mutableMapOf()) {
        val sessionDimensions = dimensions ?: mutableMapOf()
        // `getAndSet` lets only the caller that flips false to true create and start a session, so
        // concurrent or repeated calls send nothing.
        if (!flags.isSessionStarted.getAndSet(true)) {
            createNewSession()
            lastScreenName = screenName
            lastDimensions = sessionDimensions
            val paramsMap: MutableMap<String, String> = mutableMapOf()
            AppUtils.populateDimensionsParams(sessionDimensions, paramsMap)
            AppUtils.populateScreenNameParams(screenName, paramsMap)
            // The start request is queued before beats begin.
            activeSession?.execute("infinity/session/start", paramsMap)
            activeSession?.startBeats()
        }
    }

    /**
     * Restart session ([end] before)
     */
    @JvmOverloads
    open fun forceNewSession(screenName: String? = null, dimensions: Map<String, String>? = mutableMapOf()) {
        // An expired session is destroyed without a stop request, and the flag is cleared so the
        // branch below starts fresh.
        if (activeSession?.isExpired == true) {
            activeSession?.destroy()
            flags.isSessionStarted.set(false)
        }
        if (!flags.isSessionStarted.get()) {
            fireSessionStart(screenName, dimensions)
        } else {
            // `stopSession` clears the flag at once but sends the stop asynchronously. The new
            // session therefore starts while the old one is still stopping, and the old one stays
            // in `stillAliveSessions` until it is destroyed.
            stopSession()
            fireSessionStart(screenName, dimensions)
        }
    }

    /* Check session */
    open fun fireNav(screenName: String?) {
        // `recoverSession` may start a new session here, which sends a start with the previous
        // screen name; the nav with the new name follows.
        if (flags.isStarted) {
            recoverSession()
            lastScreenName = screenName
            val paramsMap: MutableMap<String, String> = mutableMapOf()
            AppUtils.populateScreenNameParams(screenName, paramsMap)
            activeSession?.execute("infinity/session/nav", paramsMap)
        }
    }

    /* Check session */
    @JvmOverloads
    open fun fireEvent(eventName: String?, dimensions: Map<String, String>? = hashMapOf(),
                       metrics: Map<String, Double>? = hashMapOf(), params: Map<String, String>? = hashMapOf()) {
        if (flags.isStarted) {
            recoverSession()
            processSessionEvent(eventName, dimensions ?: mutableMapOf(), metrics ?: mutableMapOf(), params
                    ?: mutableMapOf())
        }
    }

    protected fun processSessionEvent(eventName: String?, dimensions: Map<String, String> = hashMapOf(), metrics: Map<String, Double> = hashMapOf(), params: Map<String, String> = hashMapOf()) {
        // The caller's map is copied, and the event name, dimensions and metrics are added into
        // the copy.
        val paramsMap: MutableMap<String, String> = params.toMutableMap()
        AppUtils.populateEventNameParams(eventName, paramsMap)
        AppUtils.populateDimensionsParams(dimensions, paramsMap)
        AppUtils.populateMetricsParams(metrics, paramsMap)
        fireSessionEvent(paramsMap)
    }

    /**
     * No `isStarted` check or recovery happens here; with no active session nothing is sent.
     */
    protected fun fireSessionEvent(params: Map<String, String> = hashMapOf()) {
        activeSession?.execute("infinity/session/event", params)
    }

    @JvmOverloads
    open fun end(params: Map<String, String>? = HashMap()) {
        fireSessionStop(params ?: mutableMapOf())
    }

    @JvmOverloads
    open fun fireSessionStop(params: Map<String, String>? = mutableMapOf()) {
        stopSession(params ?: mutableMapOf()) {}
    }

    // Visible for subclasses
    protected fun stopSession(params: Map<String, String> = mutableMapOf(), callback: (() -> Unit) = {}) {
        // `getAndSet(false)` allows one stop per start, so a second call does nothing. The wait
        // uses `appSessionStopTimeout`, or 3000 ms when that is zero or negative, and polls every
        // 100 ms. It ends early when the queue drains or this instance is destroyed.
        if (flags.isSessionStarted.getAndSet(false)) {
            activeSession?.let { session ->
                if (session.isExpired) {
                    session.destroy()
                } else {
                    session.updateState(SessionState.WILL_STOP)
                    // Each stop uses its own IO scope, not `destroyScope`.
                    CoroutineScope(Dispatchers.IO).launch {
                        withTimeoutOrNull(analyticsOptions.appSessionStopTimeout.takeIf { it > 0 }
                                ?: 3000L) {
                            while (!isDestroyed && session.isRunningNQSSequence()) {
                                delay(100L)
                            }
                        }

                        // The same lambda serves success and failure, so the session is destroyed
                        // and the callback runs whether or not the stop request succeeds.
                        val onComplete = {
                            session.destroy()
                            callback()
                        }
                        session.stopBeats()
                        session.execute("infinity/session/stop", params, onComplete, onComplete)
                    }
                }

            }

        }
    }

    @Param(key = "language", priority = 9)
    open fun getLanguage(): String {
        // Turns the default locale's underscore form into a hyphen form, for example en_US becomes
        // "en-US". This instance is one of the sources in each `Session`'s `ParamsRepository`,
        // where this annotated getter is exposed under the key "language".
        return Locale.getDefault().toString().replace('_', '-')
    }

    internal fun recoverSession(): Boolean {
        // Returns true only when an active session exists and is expired. That session is
        // destroyed and a new one is started with the last screen name and dimensions. A null or
        // unexpired session yields false; the inner `return` exits the whole function.
        return activeSession?.isExpired?.let { isExpired ->
            if (isExpired) {
                activeSession?.destroy()
                flags.isSessionStarted.set(false)
                fireSessionStart(lastScreenName, lastDimensions)
            }
            return isExpired
        } ?: false
    }

    fun destroy() {
        // `isDestroying` is never reset, so `destroy()` acts only on its first call. It ends the
        // current session, then waits up to 1000 ms, polling every 100 ms, for tracked sessions to
        // destroy themselves. On timeout it logs and force-destroys them anyway. `isDestroyed` is
        // set under the list lock, and the scope is cancelled once the coroutine completes.
        if (!isDestroying && !isDestroyed) {
            isDestroying = true
            Log.analytics.warn("AppAnalytics instance destroyed through destroy()")
            end()
            coreAnalytics.removeBackgroundDetectionListener(appAnalyticsBackgroundDetectionListener)
            destroyScope.launch {
                try {
                    withTimeout(1000L) {
                        // Wait for the sessions to finish stopping
                        while (synchronized(stillAliveSessions) { stillAliveSessions.any { !it.isDestroyed } }) {
                            delay(100L)
                        }
                    }
                } catch (ex: TimeoutCancellationException) {
                    Log.analytics.error("Timeout while waiting for Session to be destroyed. Destroyed AppAnalytics only.")
                }
                synchronized(stillAliveSessions) {
                    stillAliveSessions.forEach {
                        it.destroy()
                    }
                    isDestroyed = true
                    stillAliveSessions.clear()
                }
            }.invokeOnCompletion {
                try {
                    destroyScope.cancel("AppAnalytics instance destroyed through destroy()")
                } catch (ex: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * This class allows to aggregate any number of sessions created with the app_analytics module to then be able
     * to use a delay for destroying AppAnalytics.
     * This delay depends on the isDestroyed property of the sessions.
     */
    inner class Session constructor(private val session: CoreSession) : AppSession(session) {

        /**
         * Built on first use. Parameters are resolved from this `AppAnalytics`, `appParams` and
         * the core params. Reading `isDestroyed` also creates the handler if it does not exist
         * yet.
         */
        internal val appAnalyticsNqsRequestHandler: AppAnalyticsNqsRequestHandler by lazy {
            AppAnalyticsNqsRequestHandler(eventConsumer, httpMethod, coreAnalytics,
                ParamsRepository(listOf(this@AppAnalytics, appParams, coreAnalytics.coreParams)), arrayWillSendListeners, this)
        }

        @Volatile
        var beatsRunning : Boolean = false

        @Suppress("MemberVisibilityCanBePrivate")
        val isDestroyed: Boolean
            get() = appAnalyticsNqsRequestHandler.isDestroyed

        /**
         * A no-op listener, added in `init` and removed in `destroy`.
         */
        private val listener: ((SessionState, SessionState) -> Unit) by lazy {
            { _: SessionState, _: SessionState -> }
        }

        init {
            this.addStateListener(listener)
            // Each new `Session` re-registers itself under the same keys, replacing whatever the
            // core held for them.
            this@AppAnalytics.coreAnalytics.registerCommonVariable("appAnalytics", "appSession", this)
        }

        internal fun removeListener() {
            this.removeStateListener(listener)
        }

        @JvmOverloads
        fun execute(
            event: String,
            extraParams: Map<String, String> = emptyMap(),
            onSuccessCallback: () -> Unit = {},
            onFailCallback: () -> Unit = {}
        ) {
            // Passes this session to the handler along with both callbacks.
            appAnalyticsNqsRequestHandler.execute(event, extraParams, this, onSuccessCallback, onFailCallback)
        }

        /** True while requests of this session are still queued. */
        fun isRunningNQSSequence() = appAnalyticsNqsRequestHandler.isRunningNQSSequence()

        fun startBeats() {
            // `beatsRunning` reflects the last `startBeats` or `stopBeats` call made through this
            // session.
            beatsRunning = true
            appAnalyticsNqsRequestHandler.startBeats()
        }

        fun stopBeats() {
            beatsRunning = false
            appAnalyticsNqsRequestHandler.stopBeats()
        }

        fun destroy() {
            // The handler is destroyed first, so `isDestroyed` reads true before the listener is
            // removed and the core session is disposed.
            appAnalyticsNqsRequestHandler.destroy()
            removeListener()
            session.disposed()
        }
    }

}
