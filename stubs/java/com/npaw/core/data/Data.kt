// Replaces part of the analytics/CDN-balancer SDK: the events the core sends or stores.
package com.npaw.core.data

import com.npaw.shared.core.sessions.Session

/** One analytics request: [service] is its path on the host, [data] its params. */
class DataEvent(
    val accountCode: String,
    val service: String,
    val data: Map<String, String>,
    val session: Session,
    val timemark: Long,
) {
    val name: String get() = service
}

/** A [DataEvent] read back from the device store under its row [id]. */
class OfflineEvent(val id: Long, val event: DataEvent)
