/*
 * Describes one font entry from JSON: the FontType it serves, mapped through FontTypeAdapter, plus
 * a font name and three scaling factors. Each factor getter treats zero, the value left when the
 * key is missing, as 1f, so an absent factor never reads as 0.
 */
package tv.caldelio.threeready.data.elisa.config.model.local;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.local.FontConfig;
import tv.caldelio.threeready.api.config.model.local.FontType;

public class FontConfigElisa implements FontConfig {

    @JsonAdapter(FontTypeAdapter.class)
    @SerializedName("type")
    private FontType fontType;
    @SerializedName("name")
    private String name;
    @SerializedName("textSizeFactor")
    private float textSizeFactor;
    @SerializedName("lineSpacingExtraFactor")
    private float lineSpacingExtraFactor;
    @SerializedName("letterSpacingFactor")
    private float letterSpacingFactor;

    @Override
    public FontType getFontType() {
        return fontType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getTextSizeFactor() {
        // Example: JSON without textSizeFactor leaves 0 here, so 1f is returned, while a parsed
        // 1.2 is returned unchanged.
        return textSizeFactor == 0 ? 1f : textSizeFactor;
    }

    @Override
    public float getLineSpacingExtraFactor() {
        return lineSpacingExtraFactor == 0 ? 1f : lineSpacingExtraFactor;
    }

    @Override
    public float getLetterSpacingFactor() {
        return letterSpacingFactor == 0 ? 1f : letterSpacingFactor;
    }
}
