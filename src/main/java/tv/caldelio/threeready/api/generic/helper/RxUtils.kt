/*
 * Disposes RxJava Disposables while tolerating nulls, already-disposed instances and exceptions
 * thrown by dispose.
 */
package tv.caldelio.threeready.api.generic.helper

import io.reactivex.rxjava3.disposables.Disposable

import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG

object RxUtils {
    /**
     * Applies the single-argument overload to each entry, so null entries are skipped.
     */
    @JvmStatic
    fun disposeSafely(vararg disposables : Disposable?) {
        for (disposable in disposables) {
            disposeSafely(disposable)
        }
    }

    @JvmStatic
    fun disposeSafely(disposable : Disposable?) {
        // Already-disposed instances are skipped, and any Exception is logged rather than
        // rethrown.
        if (disposable != null && !disposable.isDisposed) {
            try {
                disposable.dispose()
            } catch (e : Exception) {
                Log.e(TAG, "Failed to dispose", e)
            }
        }
    }
}
