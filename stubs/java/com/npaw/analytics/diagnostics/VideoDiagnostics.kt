// Replaces part of the analytics/CDN-balancer SDK: keeps the last requests a video view sent.
package com.npaw.analytics.diagnostics

import com.npaw.shared.diagnostics.DataEventInfo
import com.npaw.shared.diagnostics.DiagnosticOptions
import com.npaw.shared.extensions.Log

class VideoDiagnostics(private val options: DiagnosticOptions = DiagnosticOptions()) {
    private val sent = ArrayDeque<DataEventInfo>()

    val sentEvents: List<DataEventInfo>
        get() = synchronized(sent) { sent.toList() }

    fun registerAsSent(event: DataEventInfo) {
        synchronized(sent) {
            sent.addLast(event)
            while (sent.size > options.maxEvents) sent.removeFirst()
        }
        if (options.enabled) Log.core.info("Sent ${event.service}: ${event.params}")
    }
}
