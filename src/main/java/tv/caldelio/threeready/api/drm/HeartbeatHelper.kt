/*
 * Holds one shared PublishSubject for BackendException events, so subscribers only receive errors
 * emitted after they subscribe.
 */
package tv.caldelio.threeready.api.drm

import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

import tv.caldelio.threeready.api.generic.exception.BackendException

class HeartbeatHelper {
    companion object {
        var repeatHeartbeatExceptionSubject : Subject<BackendException> = PublishSubject.create()
    }
}
