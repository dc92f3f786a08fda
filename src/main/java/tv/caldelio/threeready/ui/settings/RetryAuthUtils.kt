/*
 * Holds one process-wide PublishSubject of retry flags, so subscribers get only the values emitted
 * after they subscribe.
 */
package tv.caldelio.threeready.ui.settings

import io.reactivex.rxjava3.subjects.PublishSubject

class RetryAuthUtils {
    companion object {
        private val retrySubject: PublishSubject<Boolean> = PublishSubject.create()

        fun getRetrySubject(): PublishSubject<Boolean> = retrySubject
    }
}
