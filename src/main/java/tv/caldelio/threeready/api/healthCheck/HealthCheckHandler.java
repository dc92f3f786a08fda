package tv.caldelio.threeready.api.healthCheck;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse;

/**
 * Component interface for host connectivity checks.
 *
 */
public interface HealthCheckHandler extends Component {

    /**
     * Check the backend's health status.
     *
     * @return The health check response.
     */
    Single<HealthCheckResponse> checkBackend();

    /**
     * Check Konto's status asynchronously.
     *
     * @return The response status.
     */
    Observable<HealthCheckResponse> checkKonto();

}
