package tv.caldelio.threeready.data.elisa.config.controlcenter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Adapter to handle term fields. Values are written but skipped on read.
 */
public class ControlCenterTermJsonAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        // Values set in code are still written out on serialization.
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        // The incoming value is consumed so the reader stays in step, but the field is always left
        // null after reading.
        in.skipValue();
        return null;
    }
}
