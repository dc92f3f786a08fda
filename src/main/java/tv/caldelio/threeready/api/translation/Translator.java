package tv.caldelio.threeready.api.translation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;

/**
 * Helper class for translating the terms used by the system.
 * The provided translations identifiers may contain parameters which
 * will be replaced at run time. Parameters are with the following format:
 * Locale-key: Translation with a %param% replacements.
 * Call get(locale-key, replacements_map).
 */
public class Translator implements Component {
    /**
     * Matches names made only of letters, digits and underscores between two percent signs; "%%"
     * matches with an empty name.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("%([A-Za-z0-9_]*)%");
    /**
     * Volatile so the whole map can be replaced from another thread; readers take a snapshot
     * before using it.
     */
    private volatile Map<String, Map<String, String>> translations;

    public void setTranslations(Map<String, Map<String, String>> translations) {
        this.translations = translations;
    }

    /**
     * Get the translation for a term and replace parameters with their values.
     */
    public String get(String term, HashMap<String, String> params) {
        String translation = get(term);

        // If the lookup returned the term unchanged, no translation exists and the term is
        // returned without parameter replacement.
        if (term == null || term.equals(translation)) {
            return term;
        }

        return replaceParams(translation, params);
    }

    /**
     * Replace all the parameter keys with their values.
     *
     * @param translation The base translation.
     * @param params Parameter keys to be replaced.
     *
     * @return The translation with the values replaced.
     */
    private String replaceParams(String translation, HashMap<String, String> params) {
        Matcher paramMatcher = Translator.PARAM_PATTERN.matcher(translation);
        StringBuffer sb = new StringBuffer();

        while (paramMatcher.find()) {
            // Find the group after removing the "%"
            String group = paramMatcher.group(1);
            String replacement = params.get(group);
            // Parameters with no value are removed, so "Hi %name%!" with no "name" entry becomes
            // "Hi !".
            if (replacement == null) {
                replacement = "";
            }

            // Values are inserted literally, '$' and '\' are not treated as group references.
            paramMatcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }

        paramMatcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Get the translation for a term for the current application locale.
     * If the term is not defined then the term is returned.
     */
    public String get(String term) {
        return get(term, term);
    }

    /**
     * Get the translation for a term for the current application locale.
     */
    public String get(String term, String defaultValue) {
        return get(term, defaultValue, LocaleUtils.getApplicationLanguage());
    }

    /**
     * Get the translation for a term for the English locale.
     */
    public String getEnglishTranslation(String term) {
        return get(term, term, Locale.ENGLISH.getLanguage());
    }


    public String get(String term, String defaultValue, String language) {
        // A single read so the null check and the lookup see the same map even if setTranslations
        // runs at the same moment.
        Map<String, Map<String, String>> translationsSnapshot = translations;
        if (term == null || translationsSnapshot == null
                || !translationsSnapshot.containsKey(language)) {
            return defaultValue;
        }

        // All terms are converted to lowercase when stored into the system.
        String translation = translationsSnapshot.get(language).get(term.toLowerCase());
        // Blank translations count as missing, so the default is returned.
        if (StringUtils.isBlank(translation)) {
            return defaultValue;
        }

        return translation;
    }
}
