/*
 * Retrofit interface for the account calls, where each method takes its full address through @Url
 * and the caller passes the raw Authorization header value. Request bodies arrive as ready-made
 * RequestBody objects, so callers serialize them before calling. Each method only builds a Call,
 * which does nothing until it is executed or enqueued. The heartbeat calls open with POST, repeat
 * with PUT and close with DELETE, and open and repeat both reply with ElisaHeartbeat.
 */
package tv.caldelio.threeready.data.elisa.user.account.retrofit;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.caldelio.threeready.api.generic.model.ElisaUserInfo;
import tv.caldelio.threeready.data.elisa.myworld.model.ActiveProductServicesResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.SubscriptionOptionElisa;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaHeartbeat;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaPurchaseResponse;
import tv.caldelio.threeready.data.elisa.user.account.model.SessionElisa;

/**
 * Service to handle API's for the Konto component.
 */
public interface KontoApiService {

    @GET
    Call<ElisaUserInfo> getUserInfo(
            @Url String path,
            @Header("Authorization") String token);

    @GET
    Call<SessionElisa> getSsoSession(
            @Url String path,
            @Header("Authorization") String token);

    /**
     * The reply body must be something the converter can read as a Boolean.
     */
    @POST
    Call<Boolean> getCheckSsoSession(
            @Url String path,
            @Header("Authorization") String token,
            @Body RequestBody body);

    /**
     * Retrofit leaves the Language query parameter out when the argument is null.
     */
    @GET
    Call<List<SubscriptionOptionElisa>> getSubscriptionOptionsForVod(
            @Url String path,
            @Header("Authorization") String token,
            @Query("Language") String language);

    @GET
    Call<List<SubscriptionOptionElisa>> getSubscriptionOptionsForTV(
            @Url String path,
            @Header("Authorization") String token,
            @Query("Language") String language);

    @GET
    Call<ActiveProductServicesResponse> getSubscribedProducts(
            @Url String path,
            @Header("Authorization") String token,
            @Query("Language") String language);

    @GET
    Call<List<SubscriptionOptionElisa>> getNotSubscribedProducts(
            @Url String path,
            @Header("Authorization") String token,
            @Query("Language") String language);

    /**
     * With a Void return, only the HTTP status tells whether the pin was accepted; the body is
     * discarded.
     */
    @POST
    Call<Void> validatePin(
            @Url String path,
            @Header("Authorization") String token,
            @Body RequestBody body);

    @PUT
    Call<Void> changePin(
            @Url String path,
            @Header("Authorization") String token,
            @Body RequestBody body);

    /**
     * Sends no body; the cart id comes back in ElisaPurchaseResponse.
     */
    @POST
    Call<ElisaPurchaseResponse> orderProduct(
            @Url String path,
            @Header("Authorization") String token);

    /**
     * productId travels as a query parameter, not in a body.
     */
    @POST
    Call<Void> unsubscribeFromProduct(
            @Url String path,
            @Header("Authorization") String token,
            @Query("productId") String productId);

    /**
     * Retrofit's DELETE annotation cannot carry a body, so the generic HTTP annotation with
     * hasBody=true is needed to send one.
     */
    @HTTP(method = "DELETE", hasBody = true)
    Call<Void> closeHeartbeat(
            @Url String path,
            @Header("Authorization") String token,
            @Body RequestBody body);

    @PUT
    Call<ElisaHeartbeat> repeatHeartbeat(
            @Url String path,
            @Header("Authorization") String token,
            @Body RequestBody body);

    @POST
    Call<ElisaHeartbeat> openHeartbeat(
            @Url String path,
            @Header("Authorization") String token,
            @Body RequestBody body);
}
