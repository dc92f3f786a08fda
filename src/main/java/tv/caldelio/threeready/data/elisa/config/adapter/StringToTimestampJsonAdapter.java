/*
 * Gson deserializer that turns a date-time string into a Long timestamp through the shared
 * TimeUtils parser. It returns Long.MIN_VALUE when parsing fails, the same sentinel
 * SecondsToMillisTypeAdapter uses for null.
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
 * JSON adapter for converting a date time string to a timestamp.
 */
public class StringToTimestampJsonAdapter implements JsonDeserializer<Long> {
    private static final String TAG = "tv.caldelio.threeready.data.elisa.config.adapter.StringToTimestampJsonAdapter";

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // This call sits outside the try block, so an error from reading the element as a string
        // propagates to Gson instead of becoming the sentinel.
        String dateTime = json.getAsString();
        try {
            return TimeUtils.getDateTimeParser().parse(dateTime);
        } catch (Exception e) {
            // Any parse failure is logged with the raw input and mapped to Long.MIN_VALUE, so a
            // bad timestamp never aborts parsing of the surrounding document.
            Log.e(TAG, "Failed to parse timestamp [" + dateTime + "]", e);
            return Long.MIN_VALUE;
        }
    }
}
