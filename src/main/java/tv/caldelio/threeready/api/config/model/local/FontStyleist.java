package tv.caldelio.threeready.api.config.model.local;

import tv.caldelio.lib.di.Component;

/**
 * Holds the font configurations of one style and resolves them by weight type.
 */
public interface FontStyleist extends Component {
    /**
     * @return The configuration for the font type.
     */
    FontConfig getFontConfig(FontType type);

    /**
     * Set the list of font configurations of this style.
     */
    void setFontConfigs(FontConfig[] fontConfigs);
}
