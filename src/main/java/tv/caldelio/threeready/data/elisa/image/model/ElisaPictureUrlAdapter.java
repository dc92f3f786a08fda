/*
 * Gson adapter that turns a picture URL field into a trimmed String, whether the JSON holds a
 * string or an object. Writing emits only the plain string form.
 */
package tv.caldelio.threeready.data.elisa.image.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Type adapter for picture URL values. The URL comes either as a plain string, or as an element
 * with attributes, e.g. {"type": "Person", "Value": "https://..."}, whose "Value" is the URL. A
 * JSON null stays null; surrounding whitespace is removed.
 */
public class ElisaPictureUrlAdapter extends TypeAdapter<String> {

    private static final String VALUE = "Value";

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        // Only the flat string form is written, even for a URL that was read from an object.
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            String url = null;
            in.beginObject();
            while (in.hasNext()) {
                // Value is read through read itself, so it may be a null, a string or another
                // object. With several Value members the last one wins, and an object without one
                // gives null.
                if (VALUE.equals(in.nextName())) {
                    url = read(in);
                } else {
                    // Other members, such as type, are skipped whole, including any nested values.
                    in.skipValue();
                }
            }
            in.endObject();
            return url;
        }

        // Any other token goes to nextString, which also accepts a number as its text; a boolean
        // or an array makes it throw.
        return in.nextString().trim();
    }
}
