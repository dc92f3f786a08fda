/*
 * Retrofit endpoints for the My World content and favourites calls. Each method takes its full
 * address through @Url rather than a fixed path, so callers build the URL. The category POSTs send
 * no body, while modifyItems posts the given request body and returns a list of
 * MyWorldListResponse.
 */
package tv.caldelio.threeready.data.elisa.myworld.retrofit;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.myworld.model.ChildCategoriesResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.MyWorldCategoryResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.MyWorldListResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.MyWorldRootResponse;

public interface MyWorldApiService {
    @POST
    Call<MyWorldCategoryResponse> getDynamicData(@Url String slingPath);

    @POST
    Call<ChildCategoriesResponse> getChildCategories(@Url String slingPath);

    @GET
    Call<List<MyWorldRootResponse>> getRootId(@Url String path);

    @GET
    Call<List<MyWorldListResponse>> getItemList(@Url String url);

    @POST
    Call<List<MyWorldListResponse>> modifyItems(@Url String url, @Body RequestBody email);
}
