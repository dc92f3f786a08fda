/*
 * Turns a JSON array into a flag that is true only when the array has at least one element.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class IsNotEmptyListAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonArray throws IllegalStateException if the element is not an array.
        return json != null && json.getAsJsonArray().size() > 0;
    }
}
