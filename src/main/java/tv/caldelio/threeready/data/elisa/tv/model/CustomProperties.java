/*
 * Holds the recording pre- and post-padding in seconds. The nested Deserializer reads them from a
 * JSON array of href/value entries, and the class is passed between Android components as a
 * Parcelable. The deserializer maps each entry's href to an Href constant and parses the value
 * only for the two guard-time keys; unknown or unparsable entries leave the defaults of 0. Writing
 * to and reading from a Parcel use the same fixed order, pre first and then post.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.generic.helper.TimeUtils;
import tv.caldelio.threeready.api.logger.Log;

/**
 * Model class for custom properties.
 *
 * They are given as href attributes.
 *
 */
@JsonAdapter(CustomProperties.Deserializer.class)
public class CustomProperties implements Parcelable {
    static final String TAG = CustomProperties.class.getName();

    int prePadSeconds = 0;
    int postPadSeconds = 0;

    public CustomProperties() {
    }

    /**
     * Must read the ints in the order writeToParcel writes them, pre-padding first; changing the
     * order on one side swaps the two values.
     */
    protected CustomProperties(Parcel in) {
        prePadSeconds = in.readInt();
        postPadSeconds = in.readInt();
    }

    /**
     * @return pre-padding time in seconds used for recording.
     */
    public int getPrePadSeconds() {
        return prePadSeconds;
    }

    /**
     * @return post-padding time in seconds used for recording.
     */
    public int getPostPadSeconds() {
        return postPadSeconds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prePadSeconds);
        dest.writeInt(postPadSeconds);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }


    public static final Creator<CustomProperties> CREATOR = new Creator<CustomProperties>() {
        @Override
        public CustomProperties createFromParcel(Parcel in) {
            return new CustomProperties(in);
        }

        @Override
        public CustomProperties[] newArray(int size) {
            return new CustomProperties[size];
        }
    };

    static class Deserializer implements JsonDeserializer<CustomProperties> {
        public static final String KEY_HREF = "href";
        public static final String KEY_VALUE = "Value";

        /**
         * One parser per deserializer instance, reused for every entry.
         */
        final TimeUtils.DateTimeParser dateTimeParser = TimeUtils.getDateTimeParser();

        @Override
        public CustomProperties deserialize(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {
            CustomProperties customProperties = new CustomProperties();
            JsonArray array = json.getAsJsonArray();

            // An empty array yields properties with both paddings at 0.
            if (array == null || array.size() == 0) {
                return customProperties;
            }

            for (JsonElement e : array) {
                JsonObject object = e.getAsJsonObject();
                if (object == null) {
                    continue;
                }
                // value is null when the entry has no Value key. Entries whose href maps to no
                // Href constant are skipped just below.
                Href href = Href.byKey(object.get(KEY_HREF).getAsString());
                JsonElement valueElement = object.get(KEY_VALUE);
                String value = valueElement != null ? valueElement.getAsString() : null;

                if (href == null) {
                    continue;
                }

                switch (href) {
                    case PreGuardTime:
                        try {
                            // parseDuration's result is taken as milliseconds and truncated to
                            // whole seconds, e.g. 90500 gives 90. A later entry with the same href
                            // overwrites an earlier one, and a parse failure keeps the previous
                            // value.
                            customProperties.prePadSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(dateTimeParser.parseDuration(value));
                        } catch (Exception ex) {
                            Log.e(TAG, "Failed to parse value [" + value + "] of href [" + href.key + "]", ex);
                        }
                        break;
                    case PostGuardTime:
                        try {
                            customProperties.postPadSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(dateTimeParser.parseDuration(value));
                        } catch (Exception ex) {
                            Log.e(TAG, "Failed to parse value [" + value + "] of href [" + href.key + "]", ex);
                        }
                        break;
                    default:
                        // Known Href constants other than the two guard times are logged and
                        // ignored.
                        Log.w(TAG, "Unhandled CustomProperty [" + href + "]");
                }
            }

            return customProperties;
        }
    }
}
