package tv.caldelio.threeready.data.elisa.config.controlcenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json serializer and deserializer to handle filter fields.
 */
public class ControlCenterFilterJsonAdapter implements JsonDeserializer<Map<String, Object>>, JsonSerializer<Map<String, Object>> {

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Base filter map.
        Map<String, Object> filterMap = new HashMap<>();
        // Filters list.
        List<Map<String, Object>> andList = new ArrayList<>();

        JsonArray filter = json.getAsJsonArray();
        if (filter != null && filter.size() != 0) {
            // Get all filter values.
            for (JsonElement filterItem : filter) {
                // Each entry may hold several filters joined by "&filter="; every part becomes one
                // element of the "and" list.
                for (String filterStr : filterItem.getAsString().split("&filter=")) {
                    Map<String, Object> filterObject = new HashMap<>();

                    // A part without "[" still adds an empty map to the list.
                    if (filterStr.contains("[")) {
                        int startIndex = filterStr.indexOf('[');
                        int endIndex = filterStr.indexOf(']');

                        // A part with "[" but no "]" is dropped entirely, not added as an empty
                        // filter.
                        if (endIndex == -1 || startIndex == -1) {
                            continue;
                        }

                        // For "start[100,200]" the field is "start" and the value is "100,200".
                        String field = filterStr.substring(0, startIndex);
                        String value = filterStr.substring(startIndex + 1, endIndex);

                        if (value.contains(",")) {
                            // Comma-separated values become a String array, for example
                            // "genre[a,b]" gives {"genre": ["a","b"]}.
                            filterObject.put(field, value.split(","));
                        } else if (value.contains("|")) {
                            // Split on first occurrence of |
                            String[] fieldValue = value.split("\\|", 2);

                            Map<String, String> valueMap = new HashMap<>();
                            // Only the first "|" splits, so "f[$in|x|y]" maps "$in" to "x|y"; a
                            // trailing "|" with nothing after it yields an empty second part.
                            valueMap.put(fieldValue[0], fieldValue[1]);

                            filterObject.put(field, valueMap);
                        } else {
                            filterObject.put(field, value);
                        }
                    }
                    // Add the current full filter to the list.
                    andList.add(filterObject);
                }
            }

            // Add all to the output.
            if (andList.size() > 0) {
                // The result has only an "and" key, and it is omitted when no filters were found,
                // leaving an empty map.
                filterMap.put("and", andList);
            }
        }

        return filterMap;
    }

    @Override
    public JsonElement serialize(Map<String, Object> src, Type typeOfSrc, JsonSerializationContext context) {
        // The map is serialized first and then walked so that parameter strings such as ":Now" are
        // replaced in place.
        JsonElement result = context.serialize(src);
        resolveParamsInJson(null, null, result, context);
        return result;
    }

    /**
     * Traverse through the json replacing any values that should be resolved with their actual values.
     *
     * @param parentObject Object containing the current field. :Now or [:Now]
     * @param key          The key of the current element. Now or $in
     * @param element      The element to check for replacement.
     * @param context      Json serialisation context.
     */
    private void resolveParamsInJson(JsonObject parentObject, String key, JsonElement element, JsonSerializationContext context) {
        // Only string values directly under an object key are replaced; strings that sit straight
        // inside an array have no parent key and stay as they are.
        if (parentObject != null && key != null &&
                element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {

            // Replace key value and put it into parent object.
            // It will replace both :Now and [:Now] values.
            parentObject.add(key, context.serialize(tryResolveParam(element.getAsJsonPrimitive().getAsString())));
        } else if (element.isJsonObject()) {
            // Check keys of the object.
            JsonObject obj = element.getAsJsonObject();

            // Replacing the value of an existing key while iterating does not change the key set.
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                resolveParamsInJson(obj, entry.getKey(), entry.getValue(), context);
            }
        } else if (element.isJsonArray()) {
            // Check all elements of the array.
            JsonArray array = element.getAsJsonArray();

            for (JsonElement arrayItem : array) {
                resolveParamsInJson(null, null, arrayItem, context);
            }
        }
    }

    /**
     * Try to resolve a parameter if the value starts with ':'
     *
     * @param key Field name.
     * @return Resolved value if it is a known parameter, original value otherwise.
     */
    private Object tryResolveParam(String key) {
        // Only values starting with ":" are candidates; for example ":now" resolves through NOW.
        if (key.startsWith(":")) {
            try {
                // valueOf throws for unknown names, which is caught so the original string is
                // kept.
                ControlCenterParams controlCenterParams = ControlCenterParams.valueOf(key.substring(1).toUpperCase());
                return controlCenterParams.valueResolver.resolve();
            } catch (Exception e) {
                // Ignore not supported params
            }
        }
        return key;
    }
}
