package tv.caldelio.threeready.api.generic.helper;

import io.reactivex.rxjava3.core.CompletableObserver;

import tv.caldelio.threeready.api.logger.Log;

/**
 * Completable observer that automatically logs the error
 * and has a default completion handler.
 *
 */
public interface LoggedCompletable extends CompletableObserver {

    @Override
    default void onError(Throwable e) {
        // Only logs the error; override to handle it.
        Log.e("LoggedCompletable", e);
    }

    @Override
    default void onComplete() {

    }
}
