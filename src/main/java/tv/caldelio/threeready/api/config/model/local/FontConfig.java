package tv.caldelio.threeready.api.config.model.local;

/**
 * Per weight font settings. The factors scale the current text size, line spacing and letter
 * spacing, so 1.0 leaves them unchanged.
 */
public interface FontConfig {
    /**
     * @return The name of the font family.
     */
    String getName();

    /**
     * @return The weight type of the font family.
     */
    FontType getFontType();

    /**
     * @return The factor to apply to the current text size.
     */
    float getTextSizeFactor();

    /**
     * @return The factor to apply to the current line spacing.
     */
    float getLineSpacingExtraFactor();

    /**
     * @return The factor to apply to the current spacing.
     */
    float getLetterSpacingFactor();

}
