package tv.caldelio.threeready.api.config.model.language;

import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

import tv.caldelio.lib.di.Component;

/**
 * Class which holds all the languages for a specific language related action - i.e. introduce playback subtitles support.
 */
public interface LanguageSettings extends Component, Parcelable {

    /**
     * Get the available languages from the settings.
     *
     * @return The available languages information for the application.
     */
    List<Language> getLanguages();

    /**
     * Get a specific language from the available language with the given iso name.
     *
     * @return The language based on the iso name.
     */
    Language getLanguage(String iso);


    /**
     * @return The language set as default in the config.
     *      English if not defined in the config.
     */
    default Language getDefaultLanguage(){
        // Returns the first language flagged as default. Later flagged entries are ignored.
        for (Language language : getLanguages()) {
            if (language.isDefault()) {
                return language;
            }
        }

        // Fallback when no language is flagged, a method reference producing the English code
        // "en". Its isDefault() stays false.
        return Locale.ENGLISH::getLanguage;
    }
}
