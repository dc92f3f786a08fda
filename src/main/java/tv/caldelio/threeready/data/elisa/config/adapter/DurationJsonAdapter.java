/*
 * Turns a duration string from the config JSON into milliseconds using the shared parser from
 * TimeUtils, and never fails the whole config parse over a bad value.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tv.caldelio.threeready.api.generic.helper.TimeUtils;
import tv.caldelio.threeready.api.logger.Log;

/**
 * A simple adapter to deserialize durations to millis.
 */
public class DurationJsonAdapter implements JsonDeserializer<Long> {
    private static final String TAG = "tv.caldelio.threeready.data.elisa.config.adapter.DurationJsonAdapter";

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The string is read outside the try block, so an element Gson cannot read as a string
        // throws straight to the caller.
        String timeDuration = json.getAsString();
        try {
            return TimeUtils.getDateTimeParser().parseDuration(timeDuration);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse timestamp [" + timeDuration + "]", e);
            // Long.MIN_VALUE marks an unparsable duration so that readers of the field can tell it
            // apart from a real value.
            return Long.MIN_VALUE;
        }
    }
}
