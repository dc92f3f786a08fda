package tv.caldelio.threeready.data.elisa.pvr.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.pvr.response.RecordingQuotaResponse;
import tv.caldelio.threeready.data.elisa.pvr.response.RecordingResponse;
import tv.caldelio.threeready.data.elisa.pvr.response.RecordingsResponse;

/**
 * Retrofit client API interface for PVR requests on the Elisa backend.
 */

public interface RecordingApiService {


    /**
     * Request to get all event recordings associated with the current account.
     *
     * Example:
     * <pre><code>http://{apiUrl}/getRecordingsListFlat.json/?output=jsoncallback=?&sessionId={sessionId}&cpeId={terminalId}&eventId={eventId}&language={language}</code></pre>
     *
     * @param url {eventId} path parameter URL relative path.
     * @param body Filter parameters to apply on the items list.
     * @return {@link RecordingsResponse} event recording items.
     */
    @POST
    Call<RecordingsResponse> getRecordingsByEvent(@Url String url, @Body RequestBody body);

    /**
     * Request to create/update/delete an event recording.
     *
     * Example:
     * <pre><code>http://{apiUrl}/manageRecording.json?output=json&callback=?&sessionId={sessionId}&cpeId={terminalId}&eventId={eventId}&language={language}</code></pre>
     *
     * @param url {eventId} path parameter URL relative path.
     * @param body Recording action payload.
     *             Example payload: { "TypeOfRecording" : "Event" }
     * @return Call without a response body.
     */
    @POST
    Call<Void> manageRecording(@Url String url, @Body RequestBody body);

    /**
     * Fetches the account's recording quota; the url is the full relative path with its query.
     */
    @GET
    Call<RecordingQuotaResponse> getRecordingQuota(@Url String url);

    /**
     * Request to get the latest event recording associated with the current account.
     *
     * Example:
     * <pre><code>https://api.example/getRecording.json?output=json&sessionId={sessionId}&cpeId={cpeId}&language={langId}&programId={programId}</code></pre>
     *
     * @param url Recording path relative url.
     * @param body Event to search the recording for
     * @return {@link RecordingResponse} event recording items.
     */
    @PUT
    Call<RecordingResponse> getRecording(@Url String url, @Body RequestBody body);
}
