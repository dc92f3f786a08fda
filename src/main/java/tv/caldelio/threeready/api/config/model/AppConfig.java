package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import java.util.Map;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;
import tv.caldelio.threeready.api.config.model.local.EpgSettings;
import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings;
import tv.caldelio.threeready.api.config.model.local.PinSettings;
import tv.caldelio.threeready.api.config.model.local.PlayerSettings;
import tv.caldelio.threeready.api.config.model.local.SearchSettings;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.generic.contract.LocaleSettings;

/**
 * Application level settings grouped per area, such as languages, player, search, PIN, EPG, auth
 * and cast. Each getter returns one settings group.
 */
public interface AppConfig extends Component, Parcelable {
    /**
     * Get the locale settings of the application.
     *
     * @return The locale information for the application.
     */
    LocaleSettings getLocaleSettings();
    /**
     * Get the general language settings of the application.
     *
     * @return The language information for the application.
     */
    LanguageSettings getLanguageSettings();

    /**
     * Get the audio language settings of the application.
     *
     * @return The audio language information for the application.
     */
    LanguageSettings getAudioLanguageSettings();

    /**
     * Get the subtitle language settings of the application.
     *
     * @return The subtitle language information for the application.
     */
    LanguageSettings getSubtitlesLanguageSettings();

    /**
     * @return  The player settings.
     */
    PlayerSettings getPlayerSettings();

    /**
     * @return  The search settings.
     */
    SearchSettings getSearchSettings();

    /**
     * @return  The pin settings.
     */
    PinSettings getPinSettings();

    /**
     * @return EPG caching settings.
     */
    EpgSettings getEpgSettings();

    /**
     * @return Miscellaneous settings.
     */
    MiscellaneousSettings getMiscellaneousSettings();

    /**
     * @return Auth settings.
     */
    AuthConfig getAuthConfig();

    /**
     * @return Chromecast settings.
     */
    ChromeCastConfig getChromeCastConfig();

    /**
     * Global list of content markers for labels and masks.
     *
     * @return Complete list of content markers.
     */
    ContentMarkers getContentMarkers();

    /**
     * @return  The current product setting.
     */
    Map<String, String> getProductSettings();
}
