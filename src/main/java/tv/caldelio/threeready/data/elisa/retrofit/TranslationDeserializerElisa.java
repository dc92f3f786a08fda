/*
 * Turns a translation JSON document into a TranslationsElisa by reading each member of its
 * top-level data object as a key and string pair. Other top-level members are ignored, and if
 * there is no data member an empty model is returned.
 */
package tv.caldelio.threeready.data.elisa.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

import tv.caldelio.threeready.data.elisa.translation.TranslationElisa;
import tv.caldelio.threeready.data.elisa.translation.TranslationsElisa;

/**
 * Json deserializer which converts the translation json to TranslationsElisa object.
 *
 */
public class TranslationDeserializerElisa implements JsonDeserializer<TranslationsElisa> {

    private static final String DATA = "data";

    @Override
    public TranslationsElisa deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        TranslationsElisa translationsModel = new TranslationsElisa();

        // Gson throws if the root is not a JSON object.
        JsonObject rootObject = json.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : rootObject.entrySet()) {

            // The key is matched case-insensitively, so Data or DATA are also read.
            if (DATA.equalsIgnoreCase(entry.getKey())) {
                JsonObject dataObject = entry.getValue().getAsJsonObject();
                for (Map.Entry<String, JsonElement> translationEntry : dataObject.entrySet()) {

                    String key = translationEntry.getKey();
                    // Each value must be a JSON primitive, because getAsString throws on an object
                    // or array. For example, {"data":{"ok":"OK"}} adds one TranslationElisa with
                    // key ok and text OK.
                    translationsModel.add(new TranslationElisa(key, translationEntry.getValue().getAsString()));
                }
            }
        }

        return translationsModel;
    }
}
