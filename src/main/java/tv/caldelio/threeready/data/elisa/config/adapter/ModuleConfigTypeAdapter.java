/*
 * Maps a module's type string from the page config to a ModuleType. Matching ignores case, and
 * Collection is the fallback for anything unknown. The adapter only reads: write throws
 * UnsupportedOperationException.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleType;

/**
 * Gson converter for {@link ModuleType}
 */
public class ModuleConfigTypeAdapter extends TypeAdapter<ModuleType> {
    private static final String STRIPE = "stripe";
    private static final String REPEATER = "repeater";
    private static final String COLLECTION = "collection";
    private static final String DYNAMIC = "dynamic";
    private static final String GALLERY = "gallery";

    @Override
    public void write(JsonWriter out, ModuleType value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleType read(JsonReader in) throws IOException {
        String dataType = in.nextString();
        if (dataType == null) {
            return ModuleType.Collection;
        }

        // With lower-casing, "Gallery" becomes "gallery" and gives Gallery. Any text that matches
        // no constant, such as "carousel", reaches the default and gives Collection, the same as
        // an explicit "collection".
        switch (dataType.toLowerCase()) {
            case STRIPE:
                return ModuleType.Stripe;
            case DYNAMIC:
                return ModuleType.Dynamic;
            case REPEATER:
                return ModuleType.Repeater;
            case GALLERY:
                return ModuleType.Gallery;
            case COLLECTION:
            default:
                return ModuleType.Collection;
        }
    }
}
