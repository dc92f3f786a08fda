// Replaces part of the analytics/CDN-balancer SDK: player state flags and the base of player adapters.
package com.npaw.analytics.video

import android.os.SystemClock
import com.npaw.shared.core.params.Param

class FlagsState {
    @Volatile var isStarted = false
    @Volatile var isJoined = false
    @Volatile var isPaused = false
    @Volatile var isBuffering = false
    @Volatile var isSeeking = false

    fun reset() {
        isStarted = false; isJoined = false; isPaused = false; isBuffering = false; isSeeking = false
    }
}

/** Measures one period; its duration is the running time until stopped. */
class Chrono {
    @Volatile private var startTime: Long? = null
    @Volatile private var stopTime: Long? = null

    fun start() {
        startTime = SystemClock.elapsedRealtime(); stopTime = null
    }

    fun stop(): Long? {
        stopTime = SystemClock.elapsedRealtime(); return duration
    }

    val duration: Long?
        get() = startTime?.let { (stopTime ?: SystemClock.elapsedRealtime()) - it }
}

/**
 * Turns player changes (fire* calls) into view events: start, joinTime, pause, resume, seek,
 * bufferUnderrun, error and stop, each given to [eventListener] with its own params.
 */
open class BaseAdapter {
    val flagsState = FlagsState()
    internal var eventListener: ((String, Map<String, String>) -> Unit)? = null
    private val joinChrono = Chrono()
    private val pauseChrono = Chrono()
    private val bufferChrono = Chrono()
    private val seekChrono = Chrono()

    private fun emit(service: String, params: Map<String, String> = emptyMap()) {
        eventListener?.invoke(service, params)
    }

    fun fireStart() {
        if (flagsState.isStarted) return
        flagsState.isStarted = true
        joinChrono.start()
        emit("start")
    }

    fun fireJoin() {
        if (!flagsState.isStarted || flagsState.isJoined) return
        flagsState.isJoined = true
        joinChrono.stop()
        emit("joinTime")
    }

    fun firePause() {
        if (!flagsState.isJoined || flagsState.isPaused) return
        flagsState.isPaused = true
        pauseChrono.start()
        emit("pause")
    }

    fun fireResume() {
        if (!flagsState.isPaused) return
        flagsState.isPaused = false
        pauseChrono.stop()
        emit("resume")
    }

    fun fireSeekBegin() {
        if (!flagsState.isJoined || flagsState.isSeeking) return
        // A buffering that a seek starts counts as part of the seek.
        flagsState.isBuffering = false
        flagsState.isSeeking = true
        seekChrono.start()
    }

    fun fireSeekEnd() {
        if (!flagsState.isSeeking) return
        flagsState.isSeeking = false
        seekChrono.stop()
        emit("seek")
    }

    fun fireBufferBegin() {
        if (!flagsState.isJoined || flagsState.isBuffering || flagsState.isSeeking) return
        flagsState.isBuffering = true
        bufferChrono.start()
    }

    fun fireBufferEnd() {
        if (!flagsState.isBuffering) return
        flagsState.isBuffering = false
        bufferChrono.stop()
        emit("bufferUnderrun")
    }

    fun fireError(code: String, message: String?) {
        if (!flagsState.isStarted) fireStart()
        emit("error", mapOfNotNull("errorCode" to code, "errorMsg" to message))
    }

    fun fireStop() {
        if (!flagsState.isStarted) return
        if (flagsState.isPaused) pauseChrono.stop()
        emit("stop")
        flagsState.reset()
    }

    @Param(key = "joinDuration")
    fun getJoinDuration(): Long? = joinChrono.duration?.takeIf { flagsState.isJoined }

    @Param(key = "pauseDuration")
    fun getPauseDuration(): Long? = pauseChrono.duration

    @Param(key = "bufferDuration")
    fun getBufferDuration(): Long? = bufferChrono.duration

    @Param(key = "seekDuration")
    fun getSeekDuration(): Long? = seekChrono.duration

    open fun destroy() {
        eventListener = null
    }

    private fun mapOfNotNull(vararg pairs: Pair<String, String?>): Map<String, String> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
}

/** A player's adapter: what it plays and where the view's params come from. */
abstract class PlayerAdapter : BaseAdapter() {
    /** A URL given for CDN parsing instead of the played resource. */
    open val urlToParse: String? = null

    abstract val resource: String?

    /** Final, so that the @Param stays on the method the subclasses inherit. */
    @Param(key = "resource", priority = 1)
    fun getPlayedResource(): String? = resource
}
