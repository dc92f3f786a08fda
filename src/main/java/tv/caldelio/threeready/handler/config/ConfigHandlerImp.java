package tv.caldelio.threeready.handler.config;

import io.reactivex.rxjava3.core.Single;

import tv.caldelio.threeready.api.config.ConfigHandler;
import tv.caldelio.threeready.api.config.ConfigProxy;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.config.model.local.FontConfig;
import tv.caldelio.threeready.api.translation.Translations;

/**
 * Implementation of the configHandler object with the RxSingle approach.
 *
 * It delegates every request to the configProxy object.
 */
public class ConfigHandlerImp implements ConfigHandler {

    // Object which using during the get config.
    private ConfigProxy configProxy;

    /**
     * Default constructor.
     * @param configProxy Implementation of the ConfigProxy.
     */
    public ConfigHandlerImp(ConfigProxy configProxy) {
        this.configProxy = configProxy;
    }

    /**
     * Get Original online config.
     *
     * @return Single with the base config object.
     */
    @Override
    public Single<Config> getConfig() {
        // The proxy is called lazily on each subscription, so nothing is read until subscribed and
        // a thrown exception reaches the subscriber as an error.
        return Single.fromCallable(() ->  configProxy.getConfig());
    }

    /**
     * return the original offline config.
     * @return Single with the offline config.
     */
    @Override
    public Single<Config> getOfflineConfig() {
        return Single.fromCallable(() ->  configProxy.getOfflineConfig());
    }

    /**
     *
     * @return Return with the offline translation.
     */
    @Override
    public Single<Translations> getOfflineTranslations(Language language) {
        return Single.fromCallable(() -> configProxy.getOfflineTranslations(language));
    }


    /**
     * Unlike the offline variant, a missing translation here ends the Single with an error.
     */
    @Override
    public Single<Translations> getTranslations(Language language) {
        return Single.fromCallable(() -> {

            Translations translations = configProxy.getTranslations(language);
            if (translations == null) {
                // A null result cannot be emitted by a Single, so it is turned into an error
                // naming the language instead of a generic null failure.
                throw new IllegalArgumentException("Could not find translation for the given language [" + language + "]");
            }

            return translations;
        });
    }

    /**
     * Return the font configuration.
     *
     * @return Single with the array of the defined font configuration.
     */
    @Override
    public Single<FontConfig[]> getFontConfigs() {
        // The array is emitted as returned by the proxy, so a caller sees the same instance the
        // proxy hands out.
        return Single.fromCallable(() ->  configProxy.getFontConfigs());
    }
}
