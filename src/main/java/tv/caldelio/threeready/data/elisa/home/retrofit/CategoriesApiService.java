/*
 * Retrofit interface for two category requests, each taking a complete request URL through @Url.
 * Callers get back an unexecuted Call and must run it themselves with execute or enqueue.
 */
package tv.caldelio.threeready.data.elisa.home.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.home.model.CategoryWithCustomPropertiesElisa;
import tv.caldelio.threeready.data.elisa.home.model.ElisaCategoryResponse;

public interface CategoriesApiService {

    /**
     * Of the two requests, only this GET carries the fixed header skip-cpe: true.
     */
    @GET
    @Headers("skip-cpe: true")
    Call<CategoryWithCustomPropertiesElisa> getChannelsForCategory(@Url String URL);

    /**
     * The caller builds the POST body, including its media type.
     */
    @POST
    Call<ElisaCategoryResponse> getCategoryItems(@Url String URL, @Body RequestBody requestBody);
}
