// Replaces part of the analytics/CDN-balancer SDK: string helpers and the repeating timer.
package com.npaw.core.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object StringUtil {
    /** A map as a JSON object text. */
    @JvmStatic
    fun toString(map: Map<String, *>): String = JSONObject(map).toString()
}

/**
 * Calls its listeners every [deltaInterval] ms with the time since the previous call, on the main
 * thread (where the player adapters read the player).
 */
class Timer(onTimerEvent: TimerEventListener?, private val deltaInterval: Long) {

    interface TimerEventListener {
        fun onTimerEvent(delta: Long)
    }

    private val listeners = CopyOnWriteArrayList<TimerEventListener>().apply { onTimerEvent?.let { add(it) } }
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var running = false
    private var lastTick = 0L

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val now = SystemClock.elapsedRealtime()
            val delta = now - lastTick
            lastTick = now
            listeners.forEach { it.onTimerEvent(delta) }
            if (running) handler.postDelayed(this, deltaInterval)
        }
    }

    fun addTimerCallback(listener: TimerEventListener) {
        listeners.add(listener)
    }

    fun start() {
        if (running) return
        running = true
        lastTick = SystemClock.elapsedRealtime()
        handler.postDelayed(tick, deltaInterval.coerceAtLeast(1L))
    }

    fun destroy() {
        running = false
        handler.removeCallbacks(tick)
        listeners.clear()
    }
}
