// Replaces part of the analytics/CDN-balancer SDK: the analytics module's logger.
package com.npaw.analytics.utils.Log

import com.npaw.shared.extensions.Log

val Log.analytics: Log.Logger
    get() = Log.analyticsLogger

@JvmName("analyticsLogger")
fun Log.getAnalytics(): Log.Logger = Log.analyticsLogger
