// Replaces part of the analytics/CDN-balancer SDK: the balancer module's logger.
package com.npaw.balancer.utils.extensions.Log

import com.npaw.shared.extensions.Log

val Log.balancer: Log.Logger
    get() = Log.balancerLogger
