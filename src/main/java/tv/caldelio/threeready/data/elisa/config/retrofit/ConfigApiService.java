/*
 * Declares the Retrofit call that fetches the raw config body from /api/config/v2, sending fixed
 * Android mobile headers plus caller-supplied app version, OS version and authorization.
 */
package tv.caldelio.threeready.data.elisa.config.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Elisa config retrofit interface.
 *
 */
public interface ConfigApiService {
    /**
     * The productCode argument is sent as the customFilters query parameter.
     */
    @Headers({"X-Operating-System: android", "X-Device-Type: mobile"})
    @GET("/api/config/v2")
    Call<ResponseBody> getConfig(@Query("customFilters") String productCode,
                        @Header("X-Client-App-Version") String appVersion,
                        @Header("X-Operating-System-Version") String osVersion,
                        @Header("Authorization") String authorization);

}
