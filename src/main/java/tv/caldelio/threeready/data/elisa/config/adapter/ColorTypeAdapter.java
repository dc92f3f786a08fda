package tv.caldelio.threeready.data.elisa.config.adapter;

import android.graphics.Color;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.generic.helper.ColorUtils;

/**
 * A type adapter for colors in config deserialization.
 * Falls back to black if the color can't be parsed.
 */
public class ColorTypeAdapter extends TypeAdapter<Integer> {
    /**
     * This adapter is read-only. Serialising a config through it throws.
     */
    @Override
    public void write(JsonWriter out, Integer value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        // nextString also accepts a JSON number, but a JSON null throws instead of falling back to
        // black.
        String color = in.nextString();
        return ColorUtils.parseColor(color, Color.BLACK);
    }
}
