package tv.caldelio.threeready.api.healthCheck

import android.os.Handler
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.ApiConfig
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse
import tv.caldelio.threeready.api.logger.Log

/**
 * Represents the base class for checking backend availability.
 */
abstract class BaseHealthChecker {
    protected abstract fun getHandler(): Handler
    protected abstract fun getTag(): String?
    protected abstract fun getAvailabilityRunnable(): Runnable?

    protected val isCheckInProgress = AtomicBoolean(false)
    /**
     * Starts as available, so the first failed response differs from the stored state and reaches
     * the listener.
     */
    private val availabilityState = AtomicBoolean(true)
    protected val isAvailable: Boolean
        get() = availabilityState.get()

    protected var disposable: Disposable? = null
    protected var availabilityStateChangedListener: OnStateChangedListener? = null

    protected var isForceCheck = false

    /**
     * Set a listener to get notified about state changes.
     * @param listener Listener to notify about the changes.
     */
    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        availabilityStateChangedListener = listener
    }

    /**
     * Cancel the check if running.
     */
    fun cancelCheck() {
        // Disposes the running subscription first so its callbacks cannot fire after the cancel.
        RxUtils.disposeSafely(disposable)
        getAvailabilityRunnable()?.let { getHandler().removeCallbacks(it) }
        isCheckInProgress.getAndSet(false)
    }

    /**
     * Trigger an availability check.
     * @param delay True to run the check after the backend error update interval. False to run it immediately.
     */
    fun triggerCheck(delay: Boolean) {
        // Any pending run is removed before posting, so repeated calls keep at most one scheduled
        // check.
        getAvailabilityRunnable()?.let {
            getHandler().removeCallbacks(it)
            val delayMillis = if (delay)
                // Falls back to 30 seconds (30000 ms) when no ApiConfig is registered.
                Components.getOrNull(ApiConfig::class.java)?.backendErrorUpdateInterval
                    ?: TimeUnit.SECONDS.toMillis(30) // 30 sec delay
            else
                0L

            getHandler().postDelayed(it, delayMillis)
        }
    }
    
    /**
     * Only records the new state; callers are expected to invoke this from their listener for the
     * stored state to change.
     */
    fun onStateChanged(healthCheckResponse: HealthCheckResponse) {
        Log.d(getTag(), "Update backend availability state : " + healthCheckResponse.isSuccessful)
        availabilityState.getAndSet(healthCheckResponse.isSuccessful)
    }

    /**
     * Cancels first so a running check cannot clear the force flag before the new one runs.
     */
    fun forceCheck() {
        cancelCheck()
        isForceCheck = true
        triggerCheck(false)
    }

    interface OnStateChangedListener {
        fun onStateChanged(healthCheckResponse: HealthCheckResponse)
    }
}
