/*
 * Gson read-only adapter that maps a page type string to PageType, defaulting to Static for
 * anything that is not "dynamic"; writing is not supported.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.PageType;

/**
 * Adapter for parsing the page type.
 */
public class PageTypeAdapter extends TypeAdapter<PageType> {

    private static final String DYNAMIC = "dynamic";
    private static final String STATIC = "static";

    @Override
    public void write(JsonWriter writer, PageType type) {
        // Serialization is rejected outright, so this adapter can only be used where PageType is
        // read.
        throw new UnsupportedOperationException();
    }

    @Override
    public PageType read(JsonReader reader) throws IOException {
        String strValue = reader.nextString();
        if (strValue == null) {
            return PageType.Static;
        }

        // The match ignores case, so "Dynamic" gives Dynamic, while "static" or any unknown text
        // such as "list" falls through the default label into the STATIC case and gives Static.
        switch (strValue.toLowerCase()) {
            case DYNAMIC:
                return PageType.Dynamic;
            default:
            case STATIC:
                return PageType.Static;
        }
    }
}
