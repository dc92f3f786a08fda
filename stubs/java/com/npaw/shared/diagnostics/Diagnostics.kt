// Replaces part of the analytics/CDN-balancer SDK: diagnostic records and options.
package com.npaw.shared.diagnostics

/** One request as it was sent. */
data class DataEventInfo(val service: String, val params: Map<String, String>)

/** When [enabled], diagnostic reports are written to the log; [maxEvents] bounds what is kept. */
data class DiagnosticOptions(val enabled: Boolean = false, val maxEvents: Int = 50)
