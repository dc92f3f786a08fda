package tv.caldelio.threeready.api.config;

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
public interface ConfigProxy extends Component, Serializable {

    /**
     * Get the application and api configuration from the backend.
     *
     * @return The config loaded from backend.
     */
    Config getConfig() throws Exception;

    /**
     * Get the application and api configuration from the local storage.
     *
     * @return The config loaded from local storage.
     */
    Config getOfflineConfig() throws Exception;

    /**
     * Get the current translations. Based on the settings language.
     *
     * @return The translations on the backend.
     */
    Translations getTranslations(Language lang) throws Exception;
    /**
     * Offline counterpart of getTranslations. Like the other methods here it is blocking and may
     * throw, unlike the Single based ConfigHandler.
     */
    Translations getOfflineTranslations(Language lang) throws Exception;

    /**
     * @return  List of available font configurations.
     */
    FontConfig[] getFontConfigs() throws Exception;
}
