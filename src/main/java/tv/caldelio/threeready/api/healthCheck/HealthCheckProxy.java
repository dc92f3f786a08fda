package tv.caldelio.threeready.api.healthCheck;

import java.io.IOException;

import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse;

/**
 * Interface for the health check service API.
 *
 */
public interface HealthCheckProxy {

    /**
     * Holds the fully qualified interface name, for use as a log tag by implementations.
     */
    String TAG = "tv.caldelio.threeready.api.healthCheck.HealthCheckProxy";

    /**
     * Check backend's status.
     *
     * @return The response status.
     */
    HealthCheckResponse checkBackend() throws IOException;

    /**
     * Check Konto's status.
     *
     * @return The response status.
     */
    HealthCheckResponse checkKonto() throws IOException;

}
