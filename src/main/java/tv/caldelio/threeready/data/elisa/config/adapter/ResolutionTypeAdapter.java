/*
 * Gson read-only adapter that maps a resolution string ("hd", "4k", "8k") to VideoQuality. It maps
 * a JSON null, or any unrecognised text, to UNDEFINED. Writing throws
 * UnsupportedOperationException.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.generic.contract.VideoQuality;

/**
 * Adapter for parsing the resolution type.
 */
public class ResolutionTypeAdapter extends TypeAdapter<VideoQuality> {

    private static final String HD = "hd";
    private static final String FOUR_K = "4k";
    private static final String EIGHT_K = "8k";

    @Override
    public void write(JsonWriter writer, VideoQuality type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public VideoQuality read(JsonReader reader) throws IOException {
        String strValue = null;
        // A null token has to be consumed with nextNull, because nextString does not accept it;
        // consuming it also moves the reader on to the next value.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            strValue = reader.nextString();
        }
        if (strValue == null) {
            return VideoQuality.UNDEFINED;
        }

        // The match ignores case, so "4K" gives UHD_4K and "HD" gives HD, while something like
        // "sd" or an empty string gives UNDEFINED.
        switch (strValue.toLowerCase()) {
            case HD:
                return VideoQuality.HD;
            case FOUR_K:
                return VideoQuality.UHD_4K;
            case EIGHT_K:
                return VideoQuality.UHD_8K;
            default:
                return VideoQuality.UNDEFINED;
        }
    }
}
