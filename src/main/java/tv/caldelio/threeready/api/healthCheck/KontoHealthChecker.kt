/*
 * Checks the konto service in the same way as the backend check, on its own HandlerThread. The
 * difference is that checkKonto() returns an Observable, so onNext can run more than once per
 * subscription. Each emission goes through the same rule: notify the listener on a changed state
 * or a pending force, then clear the force flag. The first successful emission calls cancelCheck,
 * which disposes the subscription and ends further emissions. An unsuccessful emission leaves the
 * subscription open for later values.
 */
package tv.caldelio.threeready.api.healthCheck

import android.os.Handler
import android.os.HandlerThread
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.caldelio.lib.di.Component
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.getTAG

class KontoHealthChecker : BaseHealthChecker(), Component {

    private val TAG: String = getTAG()

    override fun getHandler(): Handler {
        return handler
    }

    override fun getTag(): String? {
        return TAG
    }

    private val handler: Handler
    private val availabilityRunnable: Runnable

    override fun getAvailabilityRunnable(): Runnable? {
        return availabilityRunnable
    }

    init {
        // Dedicated thread for the availability checks
        val runtimeInfoThread = HandlerThread(HANDLER_THREAD_NAME)
        // Started before its looper is read, so the Handler gets a live looper.
        runtimeInfoThread.start()
        // Associate the handler
        handler = Handler(runtimeInfoThread.looper)
        availabilityRunnable = Runnable {
            isCheckInProgress.getAndSet(true)

            // Disposes the previous subscription so emissions from an older request do not arrive
            // after the new one starts.
            RxUtils.disposeSafely(disposable)
            // Run the task to check the state of the konto
            Components.getOrNull(HealthCheckHandler::class.java)
                ?.checkKonto()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Observer<HealthCheckResponse> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    // Example: isAvailable is false, and the stream emits unsuccessful, then
                    // successful. The first emission matches the state and is not forwarded unless
                    // forced. The second differs, so it reaches the listener and then cancels the
                    // check.
                    override fun onNext(healthCheckResponse: HealthCheckResponse) {
                        // Delegate the availability change only when the state changes or a check was forced.

                        if (healthCheckResponse.isSuccessful != isAvailable || isForceCheck) {
                            availabilityStateChangedListener?.onStateChanged(healthCheckResponse)
                        }

                        // Cleared after every emission, so a forced check guarantees a
                        // notification only for its first value.
                        isForceCheck = false

                        if (healthCheckResponse.isSuccessful) {
                            cancelCheck()
                        }

                        isCheckInProgress.getAndSet(false)
                    }

                    // Logged only. The in-progress and force flags are not reset on this path.
                    override fun onError(e: Throwable) {
                        Log.e(getTAG(), "Error while health checking the konto: $e")
                    }

                    // Completion only logs. It does not clear isCheckInProgress, so a stream that
                    // ends with no successful value leaves the flag set.
                    override fun onComplete() {
                        Log.e(getTAG(), "Konto health check is complete.")
                    }
                })
        }
    }

    companion object {
        // Name of the handler thread used to check konto availability
        private const val HANDLER_THREAD_NAME = "KontoHealthChecker"
    }
}
