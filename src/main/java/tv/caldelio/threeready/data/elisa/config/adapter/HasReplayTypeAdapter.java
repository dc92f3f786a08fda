package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tv.caldelio.threeready.data.elisa.tv.model.Alias;

/**
 * A type adapter for the replay alias availability.
 *
 * This creates a binary indicator if there is any alias that has replay.
 *
 */
public class HasReplayTypeAdapter implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return false;
        }

        JsonArray aliases = json.getAsJsonArray();
        if (aliases == null || aliases.size() == 0) {
            return false;
        }

        for (JsonElement alias : aliases) {
            // Each alias is fully deserialised through the context, so adapters registered for
            // Alias apply here.
            Alias elisaAlias = context.deserialize(alias, Alias.class);
            // The loop stops at the first alias with replay. An empty or all-non-replay list gives
            // false.
            if (elisaAlias.hasReplay()) {
                return true;
            }
        }
        return false;
    }
}
