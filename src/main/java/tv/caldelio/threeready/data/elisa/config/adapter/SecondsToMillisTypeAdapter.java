package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Type adapter for long values expressed in seconds.
 * The values are converted to milliseconds.
 */
public class SecondsToMillisTypeAdapter extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        // Writing reverses the read conversion, truncating any sub-second part, so 1500 ms is
        // written as 1.
        out.value(TimeUnit.MILLISECONDS.toSeconds(value));
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL){
            // A JSON null is read as Long.MIN_VALUE as a sentinel, and the null token is
            // consumed here.
            in.nextNull();
            return Long.MIN_VALUE;
        }

        // For example 30 seconds becomes 30000 milliseconds.
        return TimeUnit.SECONDS.toMillis(in.nextLong());
    }
}
