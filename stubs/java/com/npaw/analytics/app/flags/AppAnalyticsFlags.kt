// Replaces part of the analytics/CDN-balancer SDK: state flags of the app analytics.
package com.npaw.analytics.app.flags

import java.util.concurrent.atomic.AtomicBoolean

class AppAnalyticsFlags {
    val isSessionStarted = AtomicBoolean(false)

    val isStarted: Boolean
        get() = isSessionStarted.get()
}
