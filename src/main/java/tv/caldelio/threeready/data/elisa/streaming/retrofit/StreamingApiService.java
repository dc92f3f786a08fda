/*
 * Declares the Retrofit calls for an Elisa streaming session: open a content or channel session,
 * keep it alive, then end it. Every call takes the full endpoint through @Url, so the base URL
 * plays no part. Callers must also build the RequestBody themselves.
 */
package tv.caldelio.threeready.data.elisa.streaming.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface StreamingApiService {

    /**
     * Initialises a content streaming session.
     */
    @POST
    Call<ElisaContentStreamSessionResponse> getContentStreamSession(@Url String url,
                                                                    @Body RequestBody requestBody);

    /**
     * Initialises a channel streaming session.
     */
    @POST
    Call<ElisaChannelStreamSessionResponse> getChannelStreamSession(@Url String url,
                                                                    @Body RequestBody requestBody);

    /**
     * Keep the stream session alive.
     */
    @PUT
    Call<Void> keepAlive(@Url String url,
                         @Body RequestBody requestBody);

    /**
     * End a streaming session.
     */
    @HTTP(method = "DELETE", hasBody = true)
    Call<Void> endSession(@Url String url,
                          @Body RequestBody requestBody);
}
