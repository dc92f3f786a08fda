package tv.caldelio.threeready.api.config;

import io.reactivex.rxjava3.core.Single;

import java.io.Serializable;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.config.model.local.FontConfig;
import tv.caldelio.threeready.api.translation.Translations;

/**
 * Component to provide the the apps and api's configuration.
 * And also provides the available translations.
 */
public interface ConfigHandler extends Component, Serializable {
    /**
     * Get the application and api configuration from the backend.
     *
     * @return Single returning the config loaded from backend.
     */
    Single<Config> getConfig();

    /**
     * Get the application and api configuration from the local storage.
     *
     * @return Single returning the config loaded from local storage.
     */
    Single<Config> getOfflineConfig();

    /**
     * Get the current translations. Based on the settings language.
     *
     * @return Single returning the translations loaded from backend.
     */
    Single<Translations> getTranslations(Language lang);

    /**
     * Offline counterpart of getTranslations, reading the translations for the given language from
     * local storage instead of the backend.
     */
    Single<Translations> getOfflineTranslations(Language lang);

    /**
     * @return  List of available font configurations.
     */
    Single<FontConfig[]> getFontConfigs();
}
