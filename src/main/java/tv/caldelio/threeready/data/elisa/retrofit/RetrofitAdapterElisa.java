/*
 * Lazily builds and caches the three OkHttp clients and the Retrofit API service proxies that use
 * them, each created on its first request and reused afterwards. Most services use BASE_URL_EMPTY
 * with the Elisa client, which adds connectivity, default query parameter and session refresh
 * interceptors. The config and translation services use the config host with the default client,
 * which has only logging, and the health check uses BASE_URL_EMPTY with that same default client.
 * The Konto service has its own client with a Konto-specific refresh interceptor and forces a
 * health check on every call. The Elisa and Konto clients share one 10 MB disk cache, and read and
 * write timeouts come from the ApiConfig component when it is registered.
 */
package tv.caldelio.threeready.data.elisa.retrofit;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.caldelio.lib.di.Component;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.generic.backend.OkHttpClientProvider;
import tv.caldelio.threeready.api.healthCheck.KontoHealthChecker;
import tv.caldelio.threeready.data.elisa.config.retrofit.ConfigApiService;
import tv.caldelio.threeready.data.elisa.health_check.retrofit.HealthCheckApiService;
import tv.caldelio.threeready.data.elisa.helper.FileUtils;
import tv.caldelio.threeready.data.elisa.home.retrofit.CategoriesApiService;
import tv.caldelio.threeready.data.elisa.myworld.retrofit.MyWorldApiService;
import tv.caldelio.threeready.data.elisa.person.retrofit.PersonApiService;
import tv.caldelio.threeready.data.elisa.pvr.retrofit.RecordingApiService;
import tv.caldelio.threeready.data.elisa.recommendations.retrofit.RecommendationsApiService;
import tv.caldelio.threeready.data.elisa.search.retrofit.SearchApiService;
import tv.caldelio.threeready.data.elisa.streaming.retrofit.StreamingApiService;
import tv.caldelio.threeready.data.elisa.translation.retrofit.TranslationApiService;
import tv.caldelio.threeready.data.elisa.tv.retrofit.TvApiService;
import tv.caldelio.threeready.data.elisa.user.account.retrofit.KontoApiService;
import tv.caldelio.threeready.data.elisa.user.account.retrofit.UserApiService;
import tv.caldelio.threeready.data.elisa.vod.retrofit.VodApiService;

/**
 * Default retrofit adapter for the elisa backend apis.
 *
 */
public class RetrofitAdapterElisa implements OkHttpClientProvider, Component {

    /**
     * Read and write timeout in milliseconds, used only when no ApiConfig component is registered:
     * 40000 ms is 40 seconds. The connect timeout is always a fixed 5 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 40000;
    /**
     * Used only to locate the cache directory in getHttpCache.
     */
    private final Context context;
    /**
     * Every service field starts null and is filled by the first call to its getter; later calls
     * return the same proxy.
     */
    private TvApiService tvApiService;
    private VodApiService vodApiService;
    private StreamingApiService streamingApiService;
    private SearchApiService searchApiService;
    private PersonApiService personApiService;
    private ConfigApiService configApiService;
    private KontoApiService kontoApiService;
    private CategoriesApiService categoriesApiService;
    private UserApiService userApiService;
    private TranslationApiService translationApiService;
    private MyWorldApiService myWorldApiService;
    private HealthCheckApiService healthCheckApiService;
    private RecommendationsApiService recommendationsApiService;
    private RecordingApiService recordingApiService;
    /**
     * Clients are built on first use; each service getter asks for its client only when that
     * service's proxy is first created.
     */
    private OkHttpClient elisaOkHttpClient;
    private OkHttpClient kontoApiOkHttpClient;
    private OkHttpClient defaultOkHttpClient;
    /**
     * One Cache instance per adapter, passed to both the Elisa and the Konto client.
     */
    private Cache httpCache;

    /**
     * Base URL for the config and translation services, both of which go through the default
     * client without the session interceptors. The system property elisa.config.url points it
     * at another host (the backend replacement on this machine).
     */
    private final String RETROFIT_ELISA_CONFIG_BASE_URL = System.getProperty("elisa.config.url", "https://config.backend.example/");

    /**
     * Retrofit's builder requires a base URL, so every service except config and translation is
     * given this one.
     */
    private final String BASE_URL_EMPTY = "https://empty.url";

    /**
     * Stores the context only; nothing is built until a getter is called.
     */
    public RetrofitAdapterElisa(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so concurrent first calls create only one Cache. The size limit is 10 * 1024 *
     * 1024 = 10,485,760 bytes.
     */
    private synchronized Cache getHttpCache() {
        if (httpCache == null) {
            httpCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024L);
        }
        return httpCache;
    }

    /**
     * Interceptors run in the order they are added. The connectivity check runs first, then
     * default query parameters are added, then session refresh runs, and logging comes last, so it
     * records the request after the earlier interceptors have changed it.
     */
    @Override
    public OkHttpClient getElisaOkHttpClient() {
        if (elisaOkHttpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.level(HttpLoggingInterceptor.Level.BASIC);
            // ApiConfig is read only when the client is built, so a timeout change made later does
            // not reach an existing client. For example, a limit of 15000 gives 15-second read and
            // write timeouts.
            ApiConfig apiConfig = Components.getOrNull(ApiConfig.class);
            elisaOkHttpClient = new OkHttpClient().newBuilder()
                    .cache(getHttpCache())
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(apiConfig != null ? apiConfig.getTimeoutLimit() : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(apiConfig != null ? apiConfig.getTimeoutLimit() : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .addInterceptor(new ConnectivityStateInterceptor())
                    .addInterceptor(new ElisaDefaultQueryParamsInterceptor())
                    .addInterceptor(new RefreshSessionTokenInterceptor())
                    .addInterceptor(logging)
                    .build();
        }
        return elisaOkHttpClient;
    }

    /**
     * Same timeouts and cache as the Elisa client, but it has no default query parameter
     * interceptor and uses the Konto refresh interceptor instead of the session one.
     */
    @Override
    public OkHttpClient getKontoApiOkHttpClient() {
        if (kontoApiOkHttpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.level(HttpLoggingInterceptor.Level.BASIC);
            ApiConfig apiConfig = Components.getOrNull(ApiConfig.class);
            // Shares the cache directory with the Elisa client; both clients use the same Cache
            // instance on that directory.
            kontoApiOkHttpClient = new OkHttpClient().newBuilder()
                    .cache(getHttpCache())
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(apiConfig != null ? apiConfig.getTimeoutLimit() : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(apiConfig != null ? apiConfig.getTimeoutLimit() : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .addInterceptor(new ConnectivityStateInterceptor())
                    .addInterceptor(new KontoApiRefreshSessionTokenInterceptor())
                    .addInterceptor(logging)
                    .build();
        }
        return kontoApiOkHttpClient;
    }

    /**
     * Has no cache, no connectivity check and no session refresh, only logging. It serves the
     * config, translation and health check services.
     */
    @Override
    public OkHttpClient getDefaultOkHttpClient() {
        if (defaultOkHttpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.level(HttpLoggingInterceptor.Level.BASIC);
            ApiConfig apiConfig = Components.getOrNull(ApiConfig.class);
            defaultOkHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(apiConfig != null ? apiConfig.getTimeoutLimit() : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(apiConfig != null ? apiConfig.getTimeoutLimit() : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .addInterceptor(logging)
                    .build();
        }

        return defaultOkHttpClient;
    }

    /**
     * Each service getter builds its own Retrofit instance with a Gson converter from
     * FileUtils.getGson() and keeps only the created proxy.
     */
    public TvApiService getTvApiService() {
        if (tvApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            tvApiService = retrofit.create(TvApiService.class);
        }
        return tvApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public VodApiService getVodApiService() {
        if (vodApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            vodApiService = retrofit.create(VodApiService.class);
        }
        return vodApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public StreamingApiService getStreamingApiService() {
        if (streamingApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            streamingApiService = retrofit.create(StreamingApiService.class);
        }
        return streamingApiService;
    }

    /**
     * Returns the PersonApiService proxy, built on the Elisa client.
     */
    public PersonApiService getVodPersonApiService() {
        if (personApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            personApiService = retrofit.create(PersonApiService.class);
        }
        return personApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public SearchApiService getSearchApiService() {
        if (searchApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            searchApiService = retrofit.create(SearchApiService.class);
        }
        return searchApiService;
    }

    /**
     * Uses the config host and the default client, so these requests pass through no session or
     * connectivity interceptors.
     */
    public ConfigApiService getConfigApiService() {
        if (configApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(RETROFIT_ELISA_CONFIG_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getDefaultOkHttpClient())
                    .build();

            configApiService = retrofit.create(ConfigApiService.class);
        }
        return configApiService;
    }

    /**
     * Both clients are reached through Components lookups: Components.get here, and
     * Components.getOrNull for ApiConfig in the client builders.
     */
    public KontoApiService getKontoApiService() {
        // Runs on every call, not just the first, so each caller of this getter triggers a forced
        // Konto health check before getting the service.
        Components.get(KontoHealthChecker.class).forceCheck();
        if (kontoApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getKontoApiOkHttpClient())
                    .build();
            kontoApiService = retrofit.create(KontoApiService.class);
        }
        return kontoApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public CategoriesApiService getCategoriesApiService() {
        if (categoriesApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();
            categoriesApiService = retrofit.create(CategoriesApiService.class);
        }
        return categoriesApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public UserApiService getUserApiService() {
        if (userApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();
            userApiService = retrofit.create(UserApiService.class);
        }
        return userApiService;
    }

    /**
     * Shares the config host and the default client with the config service.
     */
    public TranslationApiService getTranslationApi() {
        if (translationApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(RETROFIT_ELISA_CONFIG_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getDefaultOkHttpClient())
                    .build();
            translationApiService = retrofit.create(TranslationApiService.class);
        }
        return translationApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public RecommendationsApiService getRecommendationsApi() {
        if (recommendationsApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            recommendationsApiService = retrofit.create(RecommendationsApiService.class);
        }
        return recommendationsApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public MyWorldApiService getMyWorldApi() {
        if (myWorldApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            myWorldApiService = retrofit.create(MyWorldApiService.class);
        }
        return myWorldApiService;
    }

    /**
     * Built the same way as the TV service, on the Elisa client.
     */
    public RecordingApiService getRecordingApiService() {
        if (recordingApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getElisaOkHttpClient())
                    .build();

            recordingApiService = retrofit.create(RecordingApiService.class);
        }
        return recordingApiService;
    }

    /**
     * Uses the default client, so health check requests never reach the connectivity or session
     * refresh interceptors.
     */
    public HealthCheckApiService getHealthCheckApiService() {
        if (healthCheckApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_EMPTY)
                    .addConverterFactory(GsonConverterFactory.create(FileUtils.getGson()))
                    .client(getDefaultOkHttpClient())
                    .build();

            healthCheckApiService = retrofit.create(HealthCheckApiService.class);
        }

        return healthCheckApiService;
    }
}
