// Replaces part of the analytics/CDN-balancer SDK: the core contract shared by analytics and balancer.
package com.npaw.shared.core

import com.npaw.core.params.CoreParams
import com.npaw.shared.core.sessions.Session
import java.util.concurrent.Future

/** Where an event goes: sent to the analytics host, stored for later, or dropped. */
enum class EventConsumer { NQS, OFFLINE, BLACK_HOLE }

enum class HttpMethod { GET, POST }

interface NpawCore {
    val accountCode: String
    val session: Session
    val coreParams: CoreParams

    fun isEnabled(): Boolean

    fun pushData(
        eventConsumer: EventConsumer?,
        service: String?,
        method: HttpMethod?,
        data: Map<*, *>?,
        session: Session,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    )

    fun pushPeriodicDataFromCallback(
        key: String?,
        eventConsumer: EventConsumer?,
        service: String?,
        intervalMS: Long?,
        method: HttpMethod?,
        requestParams: RequestParams?,
        session: Session,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    )

    fun unregisterPeriodicPush(key: String?)

    fun sendNoOfflineEvents(): Future<Int>

    fun sendAllOfflineEvents(): Future<Int>

    fun getCommonVariable(productKey: String?, variableKey: String?): Any?

    fun registerCommonVariable(productKey: String?, variableKey: String?, value: Any?)

    fun unregisterCommonVariable(productKey: String?, variableKey: String?)

    fun destroy()

    /** Supplies the data of a periodic push at each tick, normally a Map of String to String. */
    fun interface RequestParams {
        fun invoke(): Any?
    }
}
