/*
 * Indexes font configurations by FontType for lookup. setFontConfigs adds entries to the map, and
 * a later entry with the same type replaces an earlier one. getFontConfig falls back to the
 * REGULAR entry when the requested type has none.
 */
package tv.caldelio.threeready.data.elisa.config.model.local;

import java.util.HashMap;
import java.util.Map;

import tv.caldelio.threeready.api.config.model.local.FontConfig;
import tv.caldelio.threeready.api.config.model.local.FontStyleist;
import tv.caldelio.threeready.api.config.model.local.FontType;

public class FontStyleistElisa implements FontStyleist {
    private Map<FontType, FontConfig> fontConfigMap = new HashMap<>();

    @Override
    public void setFontConfigs(FontConfig[] fontConfigs) {
        for (FontConfig fontConfig : fontConfigs) {
            fontConfigMap.put(fontConfig.getFontType(), fontConfig);
        }
    }

    @Override
    public FontConfig getFontConfig(FontType fontType) {
        FontConfig fontConfig = fontConfigMap.get(fontType);
        if (fontConfig != null) {
            return fontConfig;
        } else {
            // Returns null when no REGULAR configuration was registered either.
            return fontConfigMap.get(FontType.REGULAR);
        }
    }
}
