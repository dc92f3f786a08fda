package tv.caldelio.threeready.data.elisa.tv.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.tv.model.CompleteTvSeriesElisa;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannelsResponse;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaCompleteBroadcastResponse;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaSeriesResponse;
import tv.caldelio.threeready.data.elisa.vod.model.FallbackPersonsResponse;

/**
 * API definition for the backend REST endpoints for getting TV related information.
 */
public interface TvApiService {

    /**
     * Requests the channel list.
     * @return The channels returned by the backend.
     */
    @POST
    Call<ElisaChannelsResponse> getChannels(@Url String url, @Body RequestBody body);

    /**
     * Uses POST with the full endpoint in url, as for the channel list; the result is parsed as an
     * ElisaChannelsResponse, the same type used for the channel list and interval schedules.
     */
    @POST
    Call<ElisaChannelsResponse> getNowNextBroadcasts(@Url String url, @Body RequestBody body);

    /**
     * Schedule for a channel in the given interval.
     * @return A schedule of programs that are broadcasted on the channel in the given interval.
     */
    @PUT
    Call<ElisaChannelsResponse> getChannelIntervalBroadcasts(@Url String url, @Body RequestBody body);

    /**
     * Broadcasts for multiple channels in the given interval.
     * @return A list of programs that are broadcasted on the requested channels in the given interval.
     */
    @PUT
    Call<ElisaChannelsResponse> getAllIntervalBroadcasts(@Url String url, @Body RequestBody body);

    /**
     * Request for the details of a broadcast.
     * @return The complete information of the broadcast.
     */
    @POST
    Call<ElisaCompleteBroadcastResponse> getBroadcastDetails(@Url String url, @Body RequestBody body);

    /**
     * Sent as PUT, unlike the other series lookup; the whole series is returned as one
     * CompleteTvSeriesElisa.
     */
    @PUT
    Call<CompleteTvSeriesElisa> getTvSeries(@Url String url, @Body RequestBody body);

    /**
     * The reply is an ElisaSeriesResponse rather than the channel response type used for related
     * programs.
     */
    @POST
    Call<ElisaSeriesResponse> getRelatedSeriesBroadcasts(@Url String url,  @Body RequestBody body);

    /**
     * Related program broadcasts come back grouped the same way as channel schedules, as an
     * ElisaChannelsResponse.
     */
    @POST
    Call<ElisaChannelsResponse> getRelatedProgramBroadcasts(@Url String url,  @Body RequestBody body);

    /**
     * The persons reply uses the fallback model from the vod package.
     */
    @Deprecated
    @POST
    Call<FallbackPersonsResponse> getPersons(@Url String url, @Body RequestBody body);
}
