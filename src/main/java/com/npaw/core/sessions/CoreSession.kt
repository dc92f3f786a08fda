/*
 * Root session that starts in INIT, fetches its configuration from FastDataService on an IO
 * coroutine, and moves to READY once a config with a non-empty token arrives. A fetch starts only
 * while the session is in INIT, at least retryInterval ms after the last attempt, and when no
 * other fetch is in flight.
 */
package com.npaw.core.sessions

import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.shared.core.sessions.Session
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CoreSession(
    private val fastDataService: FastDataService,
    private val retryInterval: Long = 1000L
) : Session(fastDataService.defaultFastDataConfig, null) {

    private var lastRequestTime: Long = 0
    private val isRequestingConfig = AtomicBoolean(false)

    /**
     * This block runs after lastRequestTime and isRequestingConfig because they are declared above
     * it, so requestConfig sees them initialised.
     */
    init {
        init()
    }

    override fun init() {
        requestConfig()
    }

    private fun requestConfig() {
        val now = System.currentTimeMillis()
        // For example, with retryInterval 1000, a last attempt at 5000 and now 5600, the gap is
        // 600 < 1000, so nothing starts. Because lastRequestTime starts at 0, the first attempt
        // passes the time check.
        if (
            currentState == State.INIT &&
            now - lastRequestTime >= retryInterval &&
            isRequestingConfig.compareAndSet(false, true)
        ) {
            lastRequestTime = now
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val config = fastDataService.requestConfig()
                    if (!config.token.isNullOrEmpty()) {
                        this@CoreSession.config = config
                        if (state == State.INIT) {
                            updateState(State.READY)
                        }
                    } else {
                        updateState(State.INIT)
                    }
                } catch (e: Exception) {
                    updateState(State.INIT)
                }
            }.invokeOnCompletion {
                // The flag is cleared on success, failure or cancellation alike, so a later call
                // can try again.
                isRequestingConfig.set(false)
            }
        }
    }
}
