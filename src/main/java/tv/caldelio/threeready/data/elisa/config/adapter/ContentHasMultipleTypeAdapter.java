package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * A type adapter which converts a content alias asset list to a boolean which indicates if the content
 * has multiple assets or not.
 */
public class ContentHasMultipleTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        boolean hasMultiple = false;

        // Null or an array with zero or one element gives false. A non-array element makes
        // getAsJsonArray throw.
        if (json != null && json.getAsJsonArray().size() > 1) {
            hasMultiple = true;
        }

        return hasMultiple;
    }
}
