/*
 * Maps a module variant string from the config onto the ModuleVariant constant with the same name.
 * Matching ignores case, and A1 is the fallback. The adapter only reads, since write throws.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleVariant;

/**
 * Gson converter for {@link ModuleVariant}
 */
public class ModuleVariantTypeAdapter extends TypeAdapter<ModuleVariant> {
    private static final String C1 = "c1";
    private static final String A1 = "a1";

    @Override
    public void write(JsonWriter out, ModuleVariant value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleVariant read(JsonReader in) throws IOException {
        String variant = in.nextString();
        if (variant == null) {
            return ModuleVariant.A1;
        }

        // Lower-casing lets "C1" match "c1". Anything other than the two known strings falls to A1
        // below.
        switch (variant.toLowerCase()) {
            case A1:
                return ModuleVariant.A1;
            case C1:
                return ModuleVariant.C1;
        }

        return ModuleVariant.A1;
    }
}
