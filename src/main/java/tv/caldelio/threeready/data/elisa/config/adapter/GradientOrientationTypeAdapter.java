/*
 * Reads a config string and turns it into a GradientOrientation, with TOP_BOTTOM as the fallback.
 * It is declared with a raw TypeAdapter, so read hands back a plain Object, and write throws, so
 * the adapter only works for parsing.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.GradientOrientation;

/**
 * Gson converter for matching {@link GradientOrientation}
 */
public class GradientOrientationTypeAdapter extends TypeAdapter {

    private static final String LEFT_RIGHT = "LEFT_RIGHT";
    private static final String TOP_BOTTOM = "TOP_BOTTOM";

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        String priority = in.nextString();
        if (priority == null) {
            return GradientOrientation.TOP_BOTTOM;
        }

        // The match is exact and case-sensitive: "LEFT_RIGHT" gives LEFT_RIGHT, but "left_right"
        // or any other text falls through to TOP_BOTTOM.
        switch (priority) {
            case LEFT_RIGHT:
                return GradientOrientation.LEFT_RIGHT;
            case TOP_BOTTOM:
            default:
                return GradientOrientation.TOP_BOTTOM;
        }
    }
}
