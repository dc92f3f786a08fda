/*
 * Collects translations, which the deserializer named in @JsonAdapter fills through add. It
 * exposes them as a map keyed by the lowercased term.
 */
package tv.caldelio.threeready.data.elisa.translation;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.caldelio.threeready.api.translation.Translation;
import tv.caldelio.threeready.api.translation.Translations;
import tv.caldelio.threeready.data.elisa.retrofit.TranslationDeserializerElisa;

/**
 * Implementation of {@link Translations} for the ELISA integration
 *
 */
@JsonAdapter(TranslationDeserializerElisa.class)
public class TranslationsElisa implements Translations {

    private final ArrayList<TranslationElisa> list = new ArrayList<>();
    private final Map<String, String> translationMap = new HashMap<>();

    public void add(TranslationElisa item) {
        list.add(item);
    }

    @Override
    public Map<String, String> getTranslations() {
        // The map is filled only while it is empty. It captures the list at the first call that
        // finds items, and later add calls leave it unchanged.
        if (translationMap.isEmpty()) {
            for (Translation translation: list) {
                // Lowercasing uses the default locale. When a term repeats, the last definition in
                // the list wins.
                translationMap.put(translation.getTerm().toLowerCase(), translation.getDefinition());
            }
        }
        return translationMap;
    }
}
