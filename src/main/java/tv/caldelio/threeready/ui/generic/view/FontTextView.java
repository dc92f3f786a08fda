/*
 * A text view that loads its typeface from the configured font for a FontType and scales text
 * size, line spacing and letter spacing by factors from that font's FontConfig. The constructor
 * first applies the font, then re-sets the size and spacing the superclass read from XML, so the
 * overridden setters scale those values by the new config's factors. Each setter multiplies
 * whatever value it receives, so callers should pass unscaled base values; feeding getTextSize
 * back in would apply the factor twice.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.FontConfig;
import tv.caldelio.threeready.api.config.model.local.FontStyleist;
import tv.caldelio.threeready.api.config.model.local.FontType;
import tv.caldelio.threeready.ui.R;

public class FontTextView extends AppCompatTextView {

    /**
     * Null until a font config is found; while null, every scaling factor is 1. This includes the
     * calls the superclass constructor makes before this field is assigned.
     */
    private FontConfig fontConfig;
    private int typefaceStyle;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applies AppTheme to the application context on every construction, not just to this
        // view's context.
        context.getApplicationContext().setTheme(R.style.AppTheme);

        FontType type = FontType.REGULAR;

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyleAttr, 0);

            try {
                type = FontType.forAttributeValue(typedArray.getInteger(
                        R.styleable.FontTextView_fontType, type.attrValue));
            } finally {
                typedArray.recycle();
            }
        }

        // Apply the font to the view.
        setFontType(type);

        // Re-sets the size the superclass read from XML so that it now passes through the scaling
        // override.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize());

        // Set line spacing
        setLineSpacing(super.getLineSpacingExtra(), super.getLineSpacingMultiplier());

        // Set letter spacing
        setLetterSpacing(super.getLetterSpacing());

        // Do not change the views layout size based on the font.
        setIncludeFontPadding(false);
    }

    /**
     * Preview editors return early because Components is not available there. A missing config
     * leaves the typeface unchanged, but it still sets fontConfig to null, so later size and
     * spacing calls use factor 1.
     */
    public void setFontType(FontType fontType) {
        if (isInEditMode()) {
            return;
        }

        FontStyleist fontStyleist = Components.get(FontStyleist.class);

        fontConfig = fontStyleist.getFontConfig(fontType);

        if (fontConfig == null) {
            return;
        }

        Resources resources = getContext().getResources();
        // The config's font name is looked up as a font resource; 0 means no match, in which case
        // the typeface is left unchanged but the new fontConfig still drives scaling.
        int fontResId = resources.getIdentifier(fontConfig.getName(), "font", getContext().getPackageName());

        if (fontResId > 0) {

            // apply system styles on text
            switch (fontType) {
                // Fonts with bold or italic types also pass a matching style, so setTypeface can
                // add bold or slant if the font file does not provide it.
                case BOLD_ITALIC:
                    typefaceStyle = Typeface.BOLD_ITALIC;
                    break;

                case BOLD:
                case EXTRA_BOLD:
                    typefaceStyle = Typeface.BOLD;
                    break;

                case LIGHT_ITALIC:
                case REGULAR_ITALIC:
                    typefaceStyle = Typeface.ITALIC;
                    break;

                default:
                    typefaceStyle = Typeface.NORMAL;
                    break;

            }

            Typeface typeface = ResourcesCompat.getFont(getContext(), fontResId);
            setTypeface(typeface, typefaceStyle);
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Only the extra spacing is scaled; the multiplier is passed through unchanged.
        super.setLineSpacing(add * (fontConfig == null ? 1 : fontConfig.getLineSpacingExtraFactor()), mult);
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        super.setLetterSpacing(letterSpacing * (fontConfig == null ? 1 : fontConfig.getLetterSpacingFactor()));
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size * (fontConfig == null ? 1 : fontConfig.getTextSizeFactor()));
    }

    /**
     * Set text and apply bold to a specific part from it.
     * @param text  text
     * @param toBold  part of the text which needs to be with bold font style.
     */
    public void setTextWithBold(String text, final String toBold) {
        // reset style
        setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL), typefaceStyle);

        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);

        // Only the first occurrence of toBold is bolded, and end is the exclusive index just past
        // it.
        int start = text.indexOf(toBold);
        int end = start + toBold.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(typefaceStyle, 0, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(boldStyle, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(typefaceStyle, end, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(spannableStringBuilder);
    }
}
