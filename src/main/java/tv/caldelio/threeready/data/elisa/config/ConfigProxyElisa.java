package tv.caldelio.threeready.data.elisa.config;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.ConfigProxy;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;
import tv.caldelio.threeready.api.config.model.local.FontConfig;
import tv.caldelio.threeready.api.config.model.local.FontStyle;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.model.AppVersion;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.translation.Translations;
import tv.caldelio.threeready.data.elisa.R;
import tv.caldelio.threeready.data.elisa.config.model.ConfigElisa;
import tv.caldelio.threeready.data.elisa.config.model.ConfigResponseElisa;
import tv.caldelio.threeready.data.elisa.config.model.language.LanguageElisa;
import tv.caldelio.threeready.data.elisa.config.model.local.FontConfigElisa;
import tv.caldelio.threeready.data.elisa.helper.FileUtils;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;
import tv.caldelio.threeready.data.elisa.translation.TranslationsElisa;

/**
 * A simple config provider.
 *
 * Downloads the config from the server using Retrofit,
 * passing the filters which select the correct variant of the file,
 * and finally it parses the file using Gson.
 *
 */
public class ConfigProxyElisa implements ConfigProxy {
    private static final String TAG = "tv.caldelio.threeready.data.elisa.config.ConfigProxyElisa";
    public static final String BEARER = "Bearer ";

    public static final String ENVIRONMENT = "environment";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String ENVIRONMENT_DEVELOPMENT = "development";

    private final Context context;
    private final RetrofitAdapterElisa retrofitAdapter = Components.get(RetrofitAdapterElisa.class);
    private static final String CONFIG_FILE = "config.json";
    public static final String CACHED_CONFIG_FILE = "local_config.json";

    public ConfigProxyElisa(Context context) {
        this.context = context;
    }

    @Override
    public Config getConfig() throws Exception {
        try {
            String customFilters = getCustomFilters();
            String appVersion = getAppVersion();
            String apiVersion = Build.VERSION.RELEASE;
            // The config key is sent as a bearer token, so the result reads "Bearer " followed by
            // the string resource.
            String apiKey = BEARER + context.getString(R.string.config_api_key);

            Call<ResponseBody> call = retrofitAdapter.getConfigApiService().getConfig(customFilters, appVersion, apiVersion, apiKey);
            // This is a blocking call, so it must not run on the main thread. An HTTP error status
            // is not checked here; only a missing body is treated as a failure.
            Response<ResponseBody> response = call.execute();

            ResponseBody body = response.body();
            if (body == null) {
                throw new IllegalStateException("Response body of the config call is null.");
            }

            // The body can only be read once, so the JSON is kept as a string and reused for
            // parsing, caching and setJson.
            String configJson = body.string();
            // The bytes use the platform default charset, so the cached file matches what this
            // device writes.
            InputStream inputStream = new ByteArrayInputStream(configJson.getBytes());

            ConfigResponseElisa configResponse = FileUtils.getGson().fromJson(configJson, ConfigResponseElisa.class);
            ConfigElisa result = configResponse.getConfig();

            // The cache is written only after parsing succeeds, so a response that fails to parse
            // never replaces the last cached config.
            FileUtils.writeInputStreamToCacheDir(context, CACHED_CONFIG_FILE, inputStream);

            // The raw JSON is kept on the result next to the parsed model.
            result.setJson(configJson);

            return result;
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so callers still decide on a
            // fallback such as getOfflineConfig.
            Log.e(TAG, "Failed to download or parse config", e);
            throw e;
        }
    }

    /**
     * Get the application version which is sent to the backend with the config and translation requests.
     */
    protected String getAppVersion() {
        // Drops everything after the first '-'
        return Components.get(AppVersion.class).getVersion().split("-")[0];
    }

    /**
     * Get the custom filters which are used by the backend to find the correct config file.
     *
     * eg. environment[production]
     */
    protected String getCustomFilters() {
        // With the default environment this yields "environment[production]".
        return ENVIRONMENT + "[" + getEnvironment() + "]";
    }

    /**
     * Get the environment which is used by the backend to find the correct config.
     */
    protected String getEnvironment() {
        return ENVIRONMENT_PRODUCTION;
    }

    /**
     * Reads the cached config file from the cache dir,
     * or if there is none, the offline config file from assets/config.json
     */
    @Override
    public Config getOfflineConfig() throws Exception {
        ConfigElisa result;

        // The downloaded copy takes priority over the bundled asset, so the last successful
        // download is used when offline.
        ConfigResponseElisa configResponse = FileUtils.readJsonFromCacheDir(context, CACHED_CONFIG_FILE, ConfigResponseElisa.class);
        if (configResponse != null) {
            result = configResponse.getConfig();
            // The cache file is read a second time as a raw string so that getJson matches the
            // parsed content.
            String json = FileUtils.readFromCacheDir(context, CACHED_CONFIG_FILE);
            result.setJson(json);
        } else {
            // This fallback applies only when the cache read returned null. The bundled asset is
            // expected to always exist.
            configResponse = FileUtils.readJsonFromAssets(context, CONFIG_FILE, ConfigResponseElisa.class);
            result = configResponse.getConfig();

            String json = FileUtils.readFileFromAssets(context, CONFIG_FILE);
            result.setJson(json);
        }

        return result;
    }

    /**
     * Reads the offline translations from assets: assets/strings-{language}.json
     * @param language The {@link Language} which needs to be read.
     * @return The {@link TranslationsElisa} read from the asset file.
     */
    @Override
    public Translations getOfflineTranslations(Language language) throws Exception {
        // For a language named "en", this reads "strings-en.json".
        String fileName = "strings-" + language.getName() + ".json";
        return FileUtils.readJsonFromAssets(context, fileName, TranslationsElisa.class);
    }

    /**
     * Download the translations for the given {@link Language}.
     * @param language The {@link Language} which should be downloaded.
     * @return The {@link TranslationsElisa} which was downloaded.
     * @throws Exception If the download fails.
     */
    @Override
    public Translations getTranslations(Language language) throws Exception {
        // The cast assumes the registered LanguageSettings returns LanguageElisa instances.
        LanguageElisa languageSettings = (LanguageElisa) Components.get(LanguageSettings.class).getLanguage(language.getName());
        if (languageSettings == null) {
            throw new IllegalArgumentException("Unknown language [" + language + "] and no default language found.");
        }

        Response<TranslationsElisa> response = retrofitAdapter.getTranslationApi()
                .getTranslations(languageSettings.getUrl(), getAppVersion(), Build.VERSION.RELEASE, BEARER + context.getString(R.string.config_api_key))
                .execute();
        // A successful status with an empty body returns null instead of throwing.
        if (response.isSuccessful()) {
            return response.body();
        }

        // A non-2xx status is surfaced with its HTTP code and message.
        throw new BackendException(response.code(), response.message());
    }

    @Override
    public FontConfig[] getFontConfigs() throws Exception {
        // Font configs are read only from the bundled asset and are never downloaded.
        return FileUtils.readJsonFromAssets(context, FontStyle.DEFAULT.fileName, FontConfigElisa[].class);
    }
}
