/*
 * A text view whose text is looked up through the Translator component by the translationKey XML
 * attribute, applied once in the constructor; setTextByKey replaces it later. Translator is
 * resolved from Components when the instance is created.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;

/**
 * Translatable text view to set the text from translation data model.
 */
public class TranslationTextView extends FontTextView {

    /**
     * Interface to the text translations.
     */
    private Translator translator = Components.get(Translator.class);

    public TranslationTextView(Context context) {
        this(context, null);
    }

    public TranslationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        String translationKey = "";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TranslationTextView);
            // TypedArray.getString returns null when the attribute is absent, so the key passed on
            // may be null rather than empty.
            translationKey = a.getString(R.styleable.TranslationTextView_translationKey);
            a.recycle();
        }

        setTextByKey(translationKey);
    }

    public void setTextByKey(String key) {
        // Only the translated text is stored; the key itself is not kept.
        setText(translator.get(key));
    }
}
