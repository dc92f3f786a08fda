/*
 * SingleObserver with an empty onSubscribe and an onError that only logs, so implementers need to
 * supply just onSuccess.
 */
package tv.caldelio.threeready.api.generic.helper;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import tv.caldelio.threeready.api.logger.Log;

public interface LoggedSingleConsumer<T> extends SingleObserver<T> {
    @Override
    default void onSubscribe(Disposable d) {

    }

    @Override
    default void onError(Throwable e) {
        Log.e("LoggedSingleConsumer", "Error: ", e);
    }
}
