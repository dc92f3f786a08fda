package tv.caldelio.threeready.data.elisa.search.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.home.model.TitlesResponse;
import tv.caldelio.threeready.data.elisa.vod.response.VodSeriesListResponseElisa;

/**
 * URLs are passed whole per call through Url, so the routes config decides the endpoint.
 */
public interface SearchApiService {
    /**
     * Perform search requests to get Movie titles by search term.
     * @param baseUrl Request URL part based on router.
     * @param body Request XML body.
     * @return Movie titles list response.
     */
    @POST
    Call<TitlesResponse> getSearchMoviesResult(@Url String baseUrl, @Body RequestBody body);

    /**
     * Perform search requests to get Series titles by search term.
     * @param baseUrl Request URL part based on router.
     * @param body Request XML body.
     * @return Series titles list response.
     */
    @POST
    Call<VodSeriesListResponseElisa> getSearchSeriesResult(@Url String baseUrl, @Body RequestBody body);
}
