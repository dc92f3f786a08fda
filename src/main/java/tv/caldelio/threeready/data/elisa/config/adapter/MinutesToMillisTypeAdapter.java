package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A simple type adapter to parse values which represent durations in minutes to millis.
 */
public class MinutesToMillisTypeAdapter extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        // Writing truncates toward zero, so 90,000 ms becomes 1 minute. A round trip keeps only
        // whole minutes.
        out.value(TimeUnit.MILLISECONDS.toMinutes(value));
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        long value = in.nextLong();
        // A value of 5 becomes 300,000 ms. A fractional value such as 1.5 makes nextLong throw.
        return TimeUnit.MINUTES.toMillis(value);
    }
}
