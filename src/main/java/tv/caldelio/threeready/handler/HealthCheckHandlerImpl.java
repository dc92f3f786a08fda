/*
 * Wraps the blocking health-check proxy calls in RxJava types; fromCallable defers each proxy call
 * until subscription and turns a thrown exception into an error signal.
 */
package tv.caldelio.threeready.handler;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import tv.caldelio.threeready.api.healthCheck.HealthCheckHandler;
import tv.caldelio.threeready.api.healthCheck.HealthCheckProxy;
import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse;

/**
 * Implementation for the {@link HealthCheckHandler} interface.
 */
public class HealthCheckHandlerImpl implements HealthCheckHandler {

    protected final HealthCheckProxy proxy;

    public HealthCheckHandlerImpl(HealthCheckProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Single<HealthCheckResponse> checkBackend() {
        return Single.fromCallable(proxy::checkBackend);
    }

    @Override
    public Observable<HealthCheckResponse> checkKonto() {
        return Observable.fromCallable(proxy::checkKonto);
    }
}
