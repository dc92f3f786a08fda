/*
 * Maps a module's data type string from the config to a ModuleDataType. Matching ignores case, and
 * Mixed is returned for JSON null, an unknown value, or "mixed". The adapter only reads: write
 * throws UnsupportedOperationException.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleDataType;

/**
 * Gson converter for {@link ModuleDataType}
 */
public class ModuleDataTypeAdapter extends TypeAdapter<ModuleDataType> {
    private static final String SINGLE = "single";
    private static final String MIXED = "mixed";
    private static final String PORTRAIT = "portrait";
    private static final String MULTIPLE_ASSETS = "multiple_assets";
    private static final String ROUNDED = "rounded";
    private static final String EDITORIAL = "editorial";
    private static final String TV_CHANNEL = "tv_channel";
    private static final String TV_NOW_NEXT = "tv_now_next";
    /**
     * The config key is "guide", not "tv_guide" as the constant's name suggests, and it maps to
     * Guide.
     */
    private static final String TV_GUIDE = "guide";

    @Override
    public void write(JsonWriter out, ModuleDataType value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleDataType read(JsonReader in) throws IOException {
        // Gson's nextString throws when the next token is a JSON null, so the null is consumed
        // here first and turned into Mixed. This keeps the reader positioned on the following
        // token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return ModuleDataType.Mixed;
        }
        String dataType = in.nextString();
        if (dataType == null) {
            return ModuleDataType.Mixed;
        }

        switch (dataType.toLowerCase()) {
            case MIXED:
                return ModuleDataType.Mixed;
            case SINGLE:
                return ModuleDataType.Single;
            case PORTRAIT:
                return ModuleDataType.Portrait;
            case MULTIPLE_ASSETS:
                return ModuleDataType.MultipleAssets;
            case ROUNDED:
                return ModuleDataType.Rounded;
            case EDITORIAL:
                return ModuleDataType.Editorial;
            case TV_CHANNEL:
                return ModuleDataType.TvChannel;
            case TV_NOW_NEXT:
                return ModuleDataType.TvNowNext;
            case TV_GUIDE:
                return ModuleDataType.Guide;
        }

        // Unknown strings such as "landscape" give Mixed rather than null, so every module ends up
        // with a usable data type.
        return ModuleDataType.Mixed;
    }
}
