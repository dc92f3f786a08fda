/*
 * Session under a CoreSession root that hands expiry decisions to an ExpirationManager. Each sent
 * request is reported to the manager. Each read of state, isActive or isExpired first asks the
 * manager to check expiration with the current timeout, then returns the stored value.
 */
package com.npaw.core.sessions

import com.npaw.shared.core.sessions.Session

/**
 * Application-level session that tracks user sessions
 */
open class AppSession(rootSession: CoreSession) : Session(rootSession.config, rootSession) {
    
    private val expirationManager = ExpirationManager(
        session = this,
        sessionTimeoutMs = getSessionTimeoutMs(),
        maxDurationMs = DEFAULT_MAX_DURATION_SESSION_MS
    )
    
    override fun onRequestSent() {
        expirationManager?.onRequestSent()
    }

    /**
     * A positive config.sessionTime is in seconds, so 30 becomes 30000 ms; zero or a negative
     * value falls back to two minutes.
     */
    private fun getSessionTimeoutMs(): Long {
        return if (config.sessionTime > 0) {
            config.sessionTime * 1_000L
        } else {
            DEFAULT_SESSION_TIMEOUT_MS
        }
    }
    
    override val state: State get() {
        expirationManager?.checkExpiration(getSessionTimeoutMs())
        return currentState
    }
    
    override val isActive: Boolean get() {
        expirationManager?.checkExpiration(getSessionTimeoutMs())
        return super.isActive
    }
    
    override val isExpired: Boolean get() {
        expirationManager?.checkExpiration(getSessionTimeoutMs())
        return super.isExpired
    }
    
    companion object {
        private const val DEFAULT_SESSION_TIMEOUT_MS = 2 * 60 * 1_000L // 2 minutes
        private const val DEFAULT_MAX_DURATION_SESSION_MS = 48 * 60 * 60 * 1_000L // 48 hours
    }
}
