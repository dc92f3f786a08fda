/*
 * Per-view session under a root session, with the same expiration handling as AppSession but a
 * 24-hour maximum duration. Sent requests are reported to the manager, and reads of state,
 * isActive and isExpired run its expiration check first.
 */
package com.npaw.core.sessions

import com.npaw.shared.core.sessions.Session

/**
 * Video-level session that tracks individual video viewing sessions
 */
class VideoSession(
    val viewId: Long,
    rootSession: Session
) : Session(rootSession.config, rootSession) {
    
    private val expirationManager = ExpirationManager(
        session = this,
        sessionTimeoutMs = getSessionTimeoutMs(),
        maxDurationMs = DEFAULT_MAX_DURATION_SESSION_MS
    )
    
    override fun onRequestSent() {
        expirationManager?.onRequestSent()
    }

    /**
     * Converts the configured seconds to milliseconds; a non-positive value uses the two-minute
     * default.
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
    
    /**
     * Joins the root's string form and viewId with an underscore, so a root "abc" and viewId 7
     * give "abc_7".
     */
    override val value: String get() {
        return "${root}_$viewId"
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
        private const val DEFAULT_MAX_DURATION_SESSION_MS = 24 * 60 * 60 * 1_000L // 24 hours
    }
}
