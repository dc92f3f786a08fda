/*
 * Gson adapter that turns a JSON string into a FontType, attached to FontConfigElisa's type field.
 * It only reads: write throws UnsupportedOperationException, so serializing that field through
 * Gson fails. Empty strings and unrecognised names both map to REGULAR, so a misspelt type quietly
 * gets the regular font instead of an error.
 */
package tv.caldelio.threeready.data.elisa.config.model.local;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.local.FontType;

public class FontTypeAdapter extends TypeAdapter<FontType> {

    /**
     * These are the exact JSON spellings accepted, one for each mapped FontType. The switch
     * compares strings case-sensitively, so "Bold" or "BOLD" falls through to the default.
     */
    private static final String BOLD = "bold";
    private static final String EXTRA_BOLD = "extra_bold";
    private static final String REGULAR = "regular";
    private static final String LIGHT = "light";
    private static final String BOLD_ITALIC = "bold_italic";
    private static final String REGULAR_ITALIC = "regular_italic";
    private static final String LIGHT_ITALIC = "light_italic";
    private static final String DETAIL_BOLD = "detail_bold";
    private static final String DETAIL_REGULAR = "detail_regular";

    @Override
    public void write(JsonWriter out, FontType value) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public FontType read(JsonReader in) throws IOException {
        String value = in.nextString();
        // An empty string is handled before the switch and gives the same REGULAR result as the
        // default branch.
        if (TextUtils.isEmpty(value)) {
            return FontType.REGULAR;
        } else {
            switch (value) {
                case BOLD:
                    return FontType.BOLD;
                case EXTRA_BOLD:
                    return FontType.EXTRA_BOLD;
                case REGULAR:
                    return FontType.REGULAR;
                case LIGHT:
                    return FontType.LIGHT;
                case BOLD_ITALIC:
                    return FontType.BOLD_ITALIC;
                case REGULAR_ITALIC:
                    return FontType.REGULAR_ITALIC;
                case LIGHT_ITALIC:
                    return FontType.LIGHT_ITALIC;
                case DETAIL_BOLD:
                    return FontType.DETAIL_BOLD;
                case DETAIL_REGULAR:
                    return FontType.DETAIL_REGULAR;
                // Any string not listed above, for example "semi_bold", lands here and becomes
                // REGULAR.
                default:
                    return FontType.REGULAR;
            }
        }
    }
}
