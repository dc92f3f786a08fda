/*
 * Declares the Retrofit calls for video-on-demand data. Each method takes its full request URL
 * through @Url, so no path is fixed here, and all but the last send a prebuilt RequestBody as the
 * body. Results come back as Call objects that the caller must execute or enqueue.
 */
package tv.caldelio.threeready.data.elisa.vod.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.home.model.TitleResponse;
import tv.caldelio.threeready.data.elisa.home.model.TitlesResponse;
import tv.caldelio.threeready.data.elisa.recommendations.model.ElisaSeriesIdsResponse;
import tv.caldelio.threeready.data.elisa.vod.model.CompleteVodSeriesElisa;
import tv.caldelio.threeready.data.elisa.vod.response.VodSeriesListResponseElisa;

public interface VodApiService {
    @POST
    Call<VodSeriesListResponseElisa> getVodSeriesList(
            @Url String url,
            @Body RequestBody body
    );

    @PUT
    Call<CompleteVodSeriesElisa> getVodSeries(
            @Url String url,
            @Body RequestBody body
    );

    @POST
    Call<TitleResponse> getVodMovie(
            @Url String url,
            @Body RequestBody body
    );

    @POST
    Call<TitlesResponse> getPurchasedTitles(
            @Url String url,
            @Body RequestBody body
    );

    /**
     * Call<Void> discards any response body, so success can only be judged from the HTTP status.
     */
    @PUT
    Call<Void> purchaseVod(
            @Url String url,
            @Body RequestBody body
    );

    @POST
    Call<TitlesResponse> getRelatedVods(
            @Url String url,
            @Body RequestBody body
    );

    /**
     * The only call here with no body parameter; the URL alone carries the request.
     */
    @POST
    Call<ElisaSeriesIdsResponse> getSeriesWorldIds(@Url String url);
}
