package tv.caldelio.threeready.playback.elisa.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Converts a json value in (fractional) seconds to milliseconds and back.
 */
public class FloatSecondsToMillisTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        // Writes whole seconds: the value is truncated, so 1999 ms is written as 1.
        out.value(TimeUnit.MILLISECONDS.toSeconds(value));
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        // A json null is read as Long.MIN_VALUE rather than null, so callers must treat that value
        // as "not set".
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return Long.MIN_VALUE;
        }
        // Fractional seconds are scaled before rounding, so 2.5 becomes 2500 ms.
        return Math.round(in.nextDouble() * TimeUnit.SECONDS.toMillis(1));
    }
}
