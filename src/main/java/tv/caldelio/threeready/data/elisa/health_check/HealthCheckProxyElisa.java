/*
 * Probes two health endpoints, the backend and the account service. Each URL is looked up by key
 * in the configured health check routes and sent as a bodyless GET through the shared Retrofit
 * adapter. Each call runs synchronously on the calling thread and reports only whether the status
 * was 2xx, plus the raw status code.
 */
package tv.caldelio.threeready.data.elisa.health_check;

import java.io.IOException;

import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.healthCheck.HealthCheckProxy;
import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;

public class HealthCheckProxyElisa implements HealthCheckProxy {
    private static final String TAG = "tv.caldelio.threeready.data.elisa.health_check.HealthCheckProxyElisa";

    private final RetrofitAdapterElisa retrofitAdapter = Components.get(RetrofitAdapterElisa.class);

    @Override
    public HealthCheckResponse checkBackend() throws IOException {
        String backendUrl = Components.get(Routes.class).getHealthCheck().get("backend");
        // execute() blocks until the response arrives; an HTTP error status still yields a
        // response, and only transport failures surface as IOException.
        Response<Void> response = retrofitAdapter.getHealthCheckApiService().checkBackend(backendUrl).execute();
        return new HealthCheckResponse(response.isSuccessful(), response.code());
    }

    @Override
    public HealthCheckResponse checkKonto() throws IOException {
        String backendUrl = Components.get(Routes.class).getHealthCheck().get("konto");
        Response<Void> response = retrofitAdapter.getHealthCheckApiService().checkKonto(backendUrl).execute();
        return new HealthCheckResponse(response.isSuccessful(), response.code());
    }

}
