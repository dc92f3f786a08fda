// Replaces part of the analytics/CDN-balancer SDK: the session configuration handed out by the host.
package com.npaw.shared.core.nqs

/**
 * [host] receives the analytics requests, [token] is the session code the host gave (null until it
 * answered), [sessionTime] is the session expiry in seconds.
 */
data class Config(
    val host: String,
    val token: String? = null,
    val pingTimeMS: Long = 5_000L,
    val beatTimeMS: Long = 30_000L,
    val sessionTime: Long = 0L,
)
