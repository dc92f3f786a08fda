/*
 * Retrofit GET calls for person details and an IMDb rating, both sent to a caller-supplied URL
 * with the id passed as the crid query parameter.
 */
package tv.caldelio.threeready.data.elisa.person.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.vod.model.ImdbRatingResponse;
import tv.caldelio.threeready.data.elisa.vod.model.PersonResponse;

public interface PersonApiService {

    @GET
    Call<PersonResponse> getPersons(@Url String slingPath, @Query("crid") String id);

    @GET
    Call<ImdbRatingResponse> getImdbRating(@Url String slingPath, @Query("crid") String id);
}
