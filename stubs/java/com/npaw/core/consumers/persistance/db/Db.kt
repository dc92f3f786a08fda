// Replaces part of the analytics/CDN-balancer SDK: the SQLite store of offline events.
package com.npaw.core.consumers.persistance.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.npaw.core.data.DataEvent
import com.npaw.core.data.OfflineEvent
import com.npaw.shared.core.sessions.Session
import org.json.JSONObject

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "npaw_offline_events.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, " +
                "service TEXT NOT NULL, data TEXT NOT NULL, timemark INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS events")
        onCreate(db)
    }
}

/** Values always go in as parameters. */
class DataEventDatabaseRepository(private val helper: DatabaseHelper) {

    fun insert(event: DataEvent): Long {
        val values = ContentValues().apply {
            put("account", event.accountCode)
            put("service", event.service)
            put("data", JSONObject(event.data).toString())
            put("timemark", event.timemark)
        }
        return helper.writableDatabase.insertOrThrow("events", null, values)
    }

    /** The stored events of [accountCode], oldest first, attached to [session] for sending. */
    fun getAll(accountCode: String, session: Session): List<OfflineEvent> =
        helper.readableDatabase.query(
            "events", arrayOf("id", "service", "data", "timemark"), "account = ?", arrayOf(accountCode),
            null, null, "id ASC"
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    val json = JSONObject(cursor.getString(2))
                    val data = json.keys().asSequence().associateWith { json.getString(it) }
                    add(OfflineEvent(cursor.getLong(0), DataEvent(accountCode, cursor.getString(1), data, session, cursor.getLong(3))))
                }
            }
        }

    fun delete(id: Long) {
        helper.writableDatabase.delete("events", "id = ?", arrayOf(id.toString()))
    }
}
