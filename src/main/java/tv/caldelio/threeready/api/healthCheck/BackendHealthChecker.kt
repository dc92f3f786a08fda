/*
 * Checks backend reachability on a dedicated HandlerThread. The base class's triggerCheck posts
 * availabilityRunnable to this handler. The runnable subscribes to
 * HealthCheckHandler.checkBackend() on the IO scheduler and receives the result on the main
 * thread. The listener hears about a result only when it differs from the last known availability
 * or when a forced check is pending. A successful response calls cancelCheck, which disposes the
 * subscription and removes any pending post, so a further check needs another trigger.
 */
package tv.caldelio.threeready.api.healthCheck

import android.os.Handler
import android.os.HandlerThread
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.caldelio.lib.di.Component
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.getTAG

/**
 * Handles the state of the backend.
 */
class BackendHealthChecker : BaseHealthChecker(), Component {
    private val TAG = getTAG()

    private val handler: Handler

    override fun getHandler(): Handler {
        return handler
    }

    override fun getTag(): String? {
        return TAG
    }

    override fun getAvailabilityRunnable(): Runnable? {
        return availabilityRunnable
    }

    private val availabilityRunnable: Runnable

    init {
        // Dedicated thread for the availability checks
        val runtimeInfoThread = HandlerThread(HANDLER_THREAD_NAME)
        // The thread must be started before its looper is read. An unstarted HandlerThread has no
        // looper to give the Handler.
        runtimeInfoThread.start()
        // Associate the handler
        handler = Handler(runtimeInfoThread.looper)
        availabilityRunnable = Runnable {
            // Set on the handler thread here. It is cleared again only on a successful response or
            // through cancelCheck.
            isCheckInProgress.getAndSet(true)

            // Disposes any earlier subscription first, so at most one backend request is
            // outstanding.
            RxUtils.disposeSafely(disposable)
            // Run the task to check the state of the backend
            Components.getOrNull(HealthCheckHandler::class.java)
                ?.checkBackend()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : SingleObserver<HealthCheckResponse> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    // Example: if isAvailable is true and the response is unsuccessful, the values
                    // differ and the listener is called. A successful response while isAvailable
                    // is true and no force is pending is not forwarded.
                    override fun onSuccess(healthCheckResponse: HealthCheckResponse) {
                        // Delegate the availability change only when the state changes or a check was forced.

                        if (healthCheckResponse.isSuccessful != isAvailable || isForceCheck) {
                            availabilityStateChangedListener?.onStateChanged(healthCheckResponse)
                        }

                        // The forced flag is consumed by the first response after forceCheck,
                        // whatever its outcome.
                        isForceCheck = false

                        if (healthCheckResponse.isSuccessful) {
                            cancelCheck()
                        }
                       isCheckInProgress.getAndSet(false)
                    }

                    // Errors are only logged. The flags keep their values and nothing is reposted
                    // here.
                    override fun onError(e: Throwable) {
                        Log.e(getTAG(), "Error while health checking the backend.", e)
                    }
                })
        }
    }

    companion object {
        // Name of the handler thread used to check backend availability
        private const val HANDLER_THREAD_NAME = "BackendHealthChecker"
    }
}
