// Replaces part of the analytics/CDN-balancer SDK: device preferences and the store of offline events.
package com.npaw.core.consumers.persistance

import android.content.Context
import com.npaw.core.CoreAnalytics
import com.npaw.core.consumers.nqs.NqsAnalyticsService
import com.npaw.core.consumers.persistance.db.DataEventDatabaseRepository
import com.npaw.core.data.DataEvent
import com.npaw.shared.extensions.Log
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CoreSharedPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("npaw_core", Context.MODE_PRIVATE)

    /** A random id made on first use and kept afterwards. */
    val deviceUUID: String
        @Synchronized get() = preferences.getString(KEY_UUID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_UUID, it).apply() }

    private companion object {
        const val KEY_UUID = "deviceUUID"
    }
}

/** Keeps events in the database while offline and sends them on request. */
class OfflineEventsController(
    private val accountCode: String,
    private val ioScope: CoroutineScope,
    private val dataEventRepositoryImpl: DataEventDatabaseRepository,
    private val dataEventSender: NqsAnalyticsService,
    private val coreAnalytics: CoreAnalytics,
) {
    fun store(dataEvent: DataEvent, onSuccess: () -> Unit, onFailure: () -> Unit) {
        ioScope.launch {
            runCatching { dataEventRepositoryImpl.insert(dataEvent) }
                .onSuccess { onSuccess() }
                .onFailure {
                    Log.core.warn("Could not store offline event ${dataEvent.name}: $it")
                    onFailure()
                }
        }
    }

    /** Sends the stored events of this account in order, deletes each one sent, returns how many were sent. */
    suspend fun sendOfflineEvents(): Int {
        var sent = 0
        for (event in dataEventRepositoryImpl.getAll(accountCode, coreAnalytics.session)) {
            if (dataEventSender.asyncSend(event).isFailure) break
            dataEventRepositoryImpl.delete(event.id)
            sent++
        }
        return sent
    }
}
