package tv.caldelio.threeready.api.translation;

import java.util.Map;

/**
 * Represents the localization translations for a single language.
 */
public interface Translations {
    /**
     * Get the translations mapped by their terms.
     */
    Map<String,String> getTranslations();
}
