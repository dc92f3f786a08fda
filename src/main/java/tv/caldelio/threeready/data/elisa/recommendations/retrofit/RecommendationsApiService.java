/*
 * Retrofit endpoints for recommendations. Both take the full request URL and send a POST with no
 * body; one parses series ids and the other titles.
 */
package tv.caldelio.threeready.data.elisa.recommendations.retrofit;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.home.model.TitlesResponse;
import tv.caldelio.threeready.data.elisa.recommendations.model.ElisaSeriesIdsResponse;

/**
 * Recommendation service API endpoints.
 *
 */

public interface RecommendationsApiService {
    /**
     * The caller builds the whole URL, including any query parameters.
     */
    @POST
    Call<ElisaSeriesIdsResponse> getRecommendedIds(@Url String url);
    @POST
    Call<TitlesResponse> getRecommendedTitles(@Url String url);
}
