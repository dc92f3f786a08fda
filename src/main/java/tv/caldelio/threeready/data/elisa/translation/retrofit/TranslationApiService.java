package tv.caldelio.threeready.data.elisa.translation.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Url;

import tv.caldelio.threeready.data.elisa.translation.TranslationsElisa;

/**
 * Retrofit service for accessing translations
 *
 */
public interface TranslationApiService {

    /**
     * Gets all translations.
     */
    @GET
    @Headers({"X-Operating-System: android", "X-Device-Type: mobile"})
    Call<TranslationsElisa> getTranslations(@Url String url,
                                            @Header("X-Client-App-Version") String appVersion,
                                            @Header("X-Operating-System-Version") String oSVersion,
                                            @Header("Authorization") String token);
}
