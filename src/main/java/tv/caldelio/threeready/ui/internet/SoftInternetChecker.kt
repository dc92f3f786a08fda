/*
 * Runs a repeating internet check on the main looper: each tick asks InternetStateReceiver for a
 * soft check and posts itself again after the current interval. When the result differs from the
 * last known state, it shows the matching snackbar through Navigator and restarts the loop with
 * the interval for that state, by default 10 seconds with internet and 3 without. All state lives
 * in the companion and is shared by every caller.
 */
package tv.caldelio.threeready.ui.internet

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.TimeUnit
import tv.caldelio.lib.di.Components
import tv.caldelio.lib.di.NoSuchComponentException
import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver
import tv.caldelio.threeready.ui.generic.Navigator

/**
 * Helper class to check the internet connection now or in a 10 seconds interval.
 */
class SoftInternetChecker private constructor() {

    companion object {
        private const val DEBUG_LOGS = false

        private var handler: Handler? = null

        private var pingIntervalWhenHasInternet = TimeUnit.SECONDS.toMillis(10L)
        private var pingIntervalWhenNoInternet = TimeUnit.SECONDS.toMillis(3L)
        /**
         * The interval in effect, chosen from the two values above by the last known connection
         * state.
         */
        private var pingInterval = pingIntervalWhenHasInternet

        /**
         * Starts as connected, so a first failed check counts as a change and shows the
         * no-internet snackbar.
         */
        private var lastInternetConnection = true

        private val runnable = InternetCheckRunnable()

        fun start() {
            log("Start")
            // The handler is made on the first start; later calls drop a pending tick first so the
            // runnable is not queued twice.
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            } else {
                handler?.removeCallbacks(runnable)
            }
            handler?.postDelayed(runnable, pingInterval)
        }

        fun stop() {
            log("Stop")
            handler?.removeCallbacksAndMessages(null)
            // Resets to the with-internet interval, so a start without updateInterval polls at
            // that rate.
            pingInterval = pingIntervalWhenHasInternet
        }

        fun updateInterval() {
            try {
                val miscellaneousSettings = Components.get(MiscellaneousSettings::class.java)
                // A setting of 0 keeps the current value rather than replacing it.
                if (miscellaneousSettings.pingIntervalWhenHasInternet != 0L) {
                    pingIntervalWhenHasInternet = miscellaneousSettings.pingIntervalWhenHasInternet
                }
                if (miscellaneousSettings.pingIntervalWhenNoInternet != 0L) {
                    pingIntervalWhenNoInternet = miscellaneousSettings.pingIntervalWhenNoInternet
                }
            } catch (e: NoSuchComponentException) {
                // Do nothing
            }

            pingInterval = if (lastInternetConnection) pingIntervalWhenHasInternet else pingIntervalWhenNoInternet
            log("Updated interval to " + TimeUnit.MILLISECONDS.toSeconds(pingInterval) + " seconds.")
        }

        fun updateCheckingSpeed() {
            log("Update checking speed")

            // The loop is halted until the immediate check returns, then restarted at the interval
            // matching its result.
            stop()

            // Check internet now
            val internet = Components.get(InternetStateReceiver::class.java)
            internet.softInternetCheck { hasInternet, _ ->
                log("Update checking speed - result: hasInternet = $hasInternet")
                lastInternetConnection = hasInternet
                updateInterval()
                start()
            }
        }

        private fun checkNow() {
            log("Check now ...")
            val internet = Components.get(InternetStateReceiver::class.java)
            internet.softInternetCheck { hasInternet, _ ->
                log("Check now - result: hasInternet = $hasInternet")
                // Only a change of state shows a snackbar; repeated results of the same state stay
                // silent.
                if (lastInternetConnection != hasInternet) {
                    lastInternetConnection = hasInternet
                    when (hasInternet) {
                        true -> Components.get(Navigator::class.java).showHasInternetSnackbar(false)
                        false -> Components.get(Navigator::class.java).showNoInternetSnackbar()
                    }
                    restart()
                }
            }
        }

        private fun restart() {
            log("Restart")
            stop()
            updateInterval()
            start()
        }

        private fun log(message: String) {
            if (DEBUG_LOGS) {
                val methodName = Thread.currentThread().stackTrace[3].methodName
                Log.d(SoftInternetChecker::class.java.simpleName, "[$methodName] $message")
            }
        }

        private class InternetCheckRunnable : Runnable {
            override fun run() {
                log("InternetCheckRunnable-run -> checkNow & repeat in ${TimeUnit.MILLISECONDS.toSeconds(pingInterval)} seconds.")
                checkNow()
                handler?.postDelayed(this, pingInterval)
            }
        }
    }
}
