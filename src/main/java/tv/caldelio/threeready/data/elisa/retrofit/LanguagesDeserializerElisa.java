/*
 * Turns a JSON object keyed by language name into a LanguageSettingsElisa holding one
 * LanguageElisa per key. Each value is parsed by the context, and its key is then set as the
 * language's name, because the key is not part of the parsed value.
 */
package tv.caldelio.threeready.data.elisa.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.data.elisa.config.model.language.LanguageElisa;
import tv.caldelio.threeready.data.elisa.config.model.language.LanguageSettingsElisa;

/**
 * Elisa specific implementation of the {@link JsonDeserializer} interface used to
 * deserialize the languages response correctly
 */
public class LanguagesDeserializerElisa implements JsonDeserializer<LanguageSettingsElisa> {
    @Override
    public LanguageSettingsElisa deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
        List<Language> languages = new ArrayList<>();
        // Languages follow the JSON object's entry order; for example, {"fi":{...},"en":{...}}
        // gives fi, then en.
        for (Map.Entry<String, JsonElement> entry : entries) {
            String key = entry.getKey();
            // Every value must be a JSON object; a string, array or null value makes
            // getAsJsonObject fail.
            LanguageElisa language = context.deserialize(object.getAsJsonObject(key), LanguageElisa.class);
            language.setName(key);
            languages.add(language);
        }

        return new LanguageSettingsElisa(languages);
    }
}
