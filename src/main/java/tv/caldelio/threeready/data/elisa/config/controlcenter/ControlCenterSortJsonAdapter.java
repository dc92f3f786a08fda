/*
 * Gson adapter for sort settings. Reading turns an array of "field[value]" strings into a map from
 * field to bracket content. Writing emits JSON null for an empty map and a plain JSON object
 * otherwise.
 */
package tv.caldelio.threeready.data.elisa.config.controlcenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter used to parse Sort json fields.
 */
public class ControlCenterSortJsonAdapter implements JsonDeserializer<Map<String, String>>, JsonSerializer<Map<String, String>> {

    @Override
    public Map<String, String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Map<String, String> sortMap = new HashMap<>();

        // This expects the element to be a JSON array; Gson's getAsJsonArray throws for any other
        // element type.
        JsonArray sort = json.getAsJsonArray();
        if (sort != null && sort.size() != 0) {
            // Get all sort values.
            for (JsonElement sortItem : sort) {
                String field = sortItem.getAsString();

                if (field.contains("[")) {
                    int startIndex = field.indexOf('[');
                    int endIndex = field.indexOf(']');

                    // Items without both brackets are skipped silently, and a repeated field
                    // replaces the earlier entry.
                    if (endIndex != -1 && startIndex != -1) {
                        // For "title[asc]", startIndex is 5 and endIndex is 9, so the key is
                        // "title" and the stored value is "asc".
                        String key = field.substring(0, startIndex);
                        sortMap.put(key, field.substring(startIndex + 1, endIndex));
                    }
                }
            }
        }

        return sortMap;
    }

    @Override
    public JsonElement serialize(Map<String, String> src, Type typeOfSrc, JsonSerializationContext context) {
        // An empty map is serialized as JSON null rather than {}, so a request with no sorting
        // carries no sort object.
        if (src.isEmpty()) {
            return context.serialize(null);
        }

        return context.serialize(src);
    }
}
