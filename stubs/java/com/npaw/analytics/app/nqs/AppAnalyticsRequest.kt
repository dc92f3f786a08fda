// Replaces part of the analytics/CDN-balancer SDK: one queued app-session request.
package com.npaw.analytics.app.nqs

import com.npaw.core.sessions.AppSession

class AppAnalyticsRequest(
    val service: String,
    val params: Map<String, String?>,
    val appSession: AppSession,
    val onSuccessCallback: () -> Unit = {},
    val onFailCallback: () -> Unit = {},
)
