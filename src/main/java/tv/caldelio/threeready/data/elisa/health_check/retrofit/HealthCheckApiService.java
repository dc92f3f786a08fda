package tv.caldelio.threeready.data.elisa.health_check.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Retrofit interface for the health check service.
 */
public interface HealthCheckApiService {

    @GET
    Call<Void> checkBackend(@Url String url);


    @GET
    Call<Void> checkKonto(@Url String url);
}
