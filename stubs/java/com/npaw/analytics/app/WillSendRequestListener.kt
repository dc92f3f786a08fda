// Replaces part of the analytics/CDN-balancer SDK: lets the app see or change app-session requests before they are sent.
package com.npaw.analytics.app

fun interface WillSendRequestListener {
    fun willSendRequest(service: String, params: MutableMap<String, String?>)
}
