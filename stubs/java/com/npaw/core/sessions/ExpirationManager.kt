// Replaces part of the analytics/CDN-balancer SDK: expires a session after idle time or maximum age.
package com.npaw.core.sessions

import android.os.SystemClock
import com.npaw.shared.core.sessions.Session

/**
 * The session expires when no request was sent for the timeout or when it is older than
 * [maxDurationMs]; checkExpiration takes the current timeout.
 */
class ExpirationManager(
    private val session: Session,
    private var sessionTimeoutMs: Long,
    private val maxDurationMs: Long,
) {
    private val createdAt = SystemClock.elapsedRealtime()
    @Volatile
    private var lastRequestAt = createdAt
    @Volatile
    private var expired = false

    fun onRequestSent() {
        lastRequestAt = SystemClock.elapsedRealtime()
    }

    fun checkExpiration(currentTimeoutMs: Long = sessionTimeoutMs) {
        if (expired) return
        sessionTimeoutMs = currentTimeoutMs
        val now = SystemClock.elapsedRealtime()
        if (now - lastRequestAt > sessionTimeoutMs || now - createdAt > maxDurationMs) {
            expired = true
            session.updateState(Session.State.EXPIRED)
        }
    }
}
