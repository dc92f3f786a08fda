package tv.caldelio.threeready.api.generic.helper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import tv.caldelio.threeready.api.logger.Log;

/**
 * Observer that automatically logs the error
 * and has default subscribe and completion handlers.
 *
 */
public interface LoggedConsumer<T> extends Observer<T> {

    @Override
    default void onSubscribe(Disposable d) {
    }

    @Override
    default void onError(Throwable e) {
        // Only logs the error; override to handle it.
        Log.e("LoggedConsumer", "Error: ", e);
    }

    @Override
    default void onComplete() {

    }
}
