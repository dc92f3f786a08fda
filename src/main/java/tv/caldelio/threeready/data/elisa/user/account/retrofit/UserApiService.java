/*
 * Retrofit interface for product entitlement lookups and bookmark loading and saving, each
 * addressed by a full URL and taking no Authorization parameter.
 */
package tv.caldelio.threeready.data.elisa.user.account.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.user.account.model.ElisaBookmarkResponse;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaProductsResponse;

public interface UserApiService {
    @POST
    Call<ElisaProductsResponse> getEntitledProduct(
            @Url String url,
            @Body RequestBody body);

    /**
     * Adds a fixed skip-cpe: true header to this request only, unlike the other three calls.
     */
    @GET
    @Headers("skip-cpe: true")
    Call<ElisaProductsResponse> getPurchasedProducts(
            @Url String path);

    @GET
    Call<ElisaBookmarkResponse> loadBookmark(@Url String path);

    /**
     * Void return: success shows only in the HTTP status.
     */
    @PUT
    Call<Void> saveBookmark(@Url String path, @Body RequestBody requestBody);
}
