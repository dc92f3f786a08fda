// Replaces part of the analytics/CDN-balancer SDK: the shared logger used by its modules.
package com.npaw.shared.extensions

import com.npaw.core.util.extensions.Log as CoreLog

object Log {
    /** Writes to android.util.Log under its tag when the message level reaches CoreLog.level. */
    class Logger(private val tag: String) {
        private fun enabled(level: CoreLog.Level) = level.ordinal >= CoreLog.level.ordinal

        fun verbose(message: String, throwable: Throwable? = null) {
            if (enabled(CoreLog.Level.VERBOSE)) android.util.Log.v(tag, message, throwable)
        }
        fun debug(message: String, throwable: Throwable? = null) {
            if (enabled(CoreLog.Level.DEBUG)) android.util.Log.d(tag, message, throwable)
        }
        fun info(message: String, throwable: Throwable? = null) {
            if (enabled(CoreLog.Level.INFO)) android.util.Log.i(tag, message, throwable)
        }
        /** The message is only built when it will be written. */
        fun info(message: () -> String) {
            if (enabled(CoreLog.Level.INFO)) android.util.Log.i(tag, message())
        }
        fun warn(message: String, throwable: Throwable? = null) {
            if (enabled(CoreLog.Level.WARNING)) android.util.Log.w(tag, message, throwable)
        }
        fun error(message: String, throwable: Throwable? = null) {
            if (enabled(CoreLog.Level.ERROR)) android.util.Log.e(tag, message, throwable)
        }
    }

    val core = Logger("NpawCore")
    internal val analyticsLogger = Logger("NpawAnalytics")
    internal val balancerLogger = Logger("NpawBalancer")
}
