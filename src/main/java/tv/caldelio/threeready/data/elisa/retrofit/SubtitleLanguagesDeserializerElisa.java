/*
 * Parses subtitle language settings from the config response by running the parent
 * LanguagesDeserializerElisa and wrapping the language list it returns in a
 * SubtitleLanguageSettingsElisa.
 */
package tv.caldelio.threeready.data.elisa.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tv.caldelio.threeready.data.elisa.config.model.language.SubtitleLanguageSettingsElisa;

/**
 * Subtitle languages deserializer for the response from the config api.
 *
 */
public class SubtitleLanguagesDeserializerElisa extends LanguagesDeserializerElisa {

    @Override
    public SubtitleLanguageSettingsElisa deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new SubtitleLanguageSettingsElisa(super.deserialize(json, typeOfT, context).getLanguages());
    }
}
