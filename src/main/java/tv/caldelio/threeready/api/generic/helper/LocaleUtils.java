package tv.caldelio.threeready.api.generic.helper;

import java.util.Locale;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;

public class LocaleUtils {
    /**
     * Get the application language formatted for human readability.
     */
    public static String getApplicationLanguage() {
        // Falls back to "en" when no LanguageSettings component is registered.
        LanguageSettings languageSettings = Components.getOrNull(LanguageSettings.class);

        if (languageSettings == null) {
            return Locale.ENGLISH.getLanguage();
        }

        // Blocks the calling thread until the stored language is read.
        String isoCode = Components.get(SharedPreferencesHandler.class).getSelectedAppLanguage().blockingGet();
        // Assumes getLanguage returns a result for the stored iso code.
        return languageSettings.getLanguage(isoCode).getName();
    }

    /**
     * Get the preferred audio language formatted for human readability.
     */
    public static String getPreferredAudioLanguage() {
        LanguageSettings languageSettings = Components.get(AppConfig.class)
                .getAudioLanguageSettings();

        if (languageSettings == null) {
            return Locale.ENGLISH.getLanguage();
        }

        // Blocks the calling thread while the stored preference is read.
        String isoCode = Components.get(SharedPreferencesHandler.class).getPreferredAudioLanguage().blockingGet();
        return languageSettings.getLanguage(isoCode).getName();
    }

    /**
     * Gets the preferred subtitle language formatted for human readability.
     */
    public static String getPreferredSubtitleLanguage() {
        LanguageSettings languageSettings = Components.get(AppConfig.class)
                .getSubtitlesLanguageSettings();

        if (languageSettings == null) {
            return Locale.ENGLISH.getLanguage();
        }

        String isoCode = Components.get(SharedPreferencesHandler.class).getPreferredSubtitleLanguage().blockingGet();
        return languageSettings.getLanguage(isoCode).getName();
    }

    /**
     * Gets the accessibility based on the user's language accessibility selection.
     */
    public static boolean getLanguageAccessibility() {
        return Components.get(SharedPreferencesHandler.class)
                .getAccessibility().blockingGet();
    }

    /**
     * Gets the current Application language as a Locale.
     *
     * @return Locale
     */
    public static Locale getApplicationLocale() {
        // Builds a language tag from the language code that getApplicationLanguage returns.
        return Locale.forLanguageTag(getApplicationLanguage());
    }

    /**
     * Converts an iso code to the formatted language for human readability.
     *
     * @param isoCode - language ISO code for which we want to get the name of the language
     * @return           The name of the language
     */
    @SuppressWarnings("unused")
    public static String getLanguageFromIso(String isoCode) {
        Locale locale = new Locale(isoCode);
        // The language name is shown in the application's language.
        return locale.getDisplayLanguage(getApplicationLocale());
    }
}
