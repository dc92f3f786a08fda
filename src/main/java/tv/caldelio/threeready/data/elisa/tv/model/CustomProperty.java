/*
 * Reads one href/value JSON object into a property through the nested Deserializer. Of the Href
 * keys only Channels is used, and its value becomes the channel id. Any other key, or an href that
 * maps to no Href constant, leaves the channel id null.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

import tv.caldelio.threeready.api.logger.Log;

/**
 * Model class for a single custom property.
 *
 * It is given as an href attribute.
 *
 */

@JsonAdapter(CustomProperty.Deserializer.class)
public class CustomProperty {
    static final String TAG = CustomProperty.class.getName();

    String channelId;

    public String getChannelId() {
        return channelId;
    }

    static class Deserializer implements JsonDeserializer<CustomProperty> {
        public static final String KEY_HREF = "href";
        public static final String KEY_VALUE = "Value";

        @Override
        public CustomProperty deserialize(JsonElement json, Type typeOfT,
                                          JsonDeserializationContext context) throws JsonParseException {
            CustomProperty customProperty = new CustomProperty();
            JsonObject object = json.getAsJsonObject();
            Href href = Href.byKey(object.get(KEY_HREF).getAsString());
            JsonElement valueElement = object.get(KEY_VALUE);
            String value = valueElement != null ? valueElement.getAsString() : null;

            // An href that Href does not know yields an empty property rather than an error.
            if (href == null) {
                return customProperty;
            }

            switch (href) {
                case Channels:
                    // A missing Value key stores null here.
                    customProperty.channelId = value;
                    break;
                default:
                    Log.w(TAG, "Unhandled CustomProperty [" + href + "]");
            }

            return customProperty;
        }
    }
}
