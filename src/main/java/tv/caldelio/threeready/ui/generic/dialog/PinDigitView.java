/*
 * Holds one PIN digit: an EditText receives the typed text, and a vector icon in digitImageView
 * shows it as an empty outline or filled, colored with the configured icon color. Non-empty text
 * stores the digit, switches to the filled icon and notifies the OnEnterDigitCallback. Gaining
 * focus clears the digit so it can be typed again.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devs.vectorchildfinder.VectorChildFinder;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Pin digit view.
 * Custom view handling the pin digits.
 * Used by the Pin dialog.
 */
public class PinDigitView extends FrameLayout {

    private static final String TAG = "tv.caldelio.threeready.ui.generic.dialog.PinDigitView";

    ImageView digitImageView;
    EditText digitEditText;

    private OnEnterDigitCallback onEnterDigitCallback;
    private String digit;

    public PinDigitView(Context context) {
        this(context, null);
    }

    public PinDigitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so every instance is inflated and starts empty.
     */
    public PinDigitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
        resetDigit();
    }

    public void initialize() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pin_digit_view, this, true);
        digitImageView = view.findViewById(R.id.digit_image);
        digitEditText = view.findViewById(R.id.digit_text);
        digitEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // resetDigit sets the text to "", which also reaches this listener; the empty
                // check keeps that from storing a digit or triggering a check.
                if (!s.toString().isEmpty()) {
                    setDigit(s.toString());
                    requestCheck();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focusing a digit always clears it, so moving back to a filled position erases its value.
        digitEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                this.resetDigit();
            }
        });
    }

    public void setOnEnterDigitCallback(OnEnterDigitCallback onEnterDigitCallback) {
        this.onEnterDigitCallback = onEnterDigitCallback;
    }

    /**
     * Clears the stored digit, colors the stroke of the icon path in the empty-digit vector, and
     * empties the text field.
     */
    public void resetDigit() {
        this.digit = null;
        ViewUtils.changeDrawableStrokeColor(new VectorChildFinder(this.getContext(), R.drawable.ic_pin_digit_empty,
                digitImageView).findPathByName("icon"), Components.get(LayoutConfig.class).getIconColor());
        digitEditText.setText("");
    }

    private void setDigit(String digit) {
        this.digit = digit;
        ViewUtils.changeDrawableFillColor(new VectorChildFinder(this.getContext(), R.drawable.ic_pin_digit_full,
                digitImageView).findPathByName("icon"), Components.get(LayoutConfig.class).getIconColor());
    }

    public String getDigit() {
        return digit;
    }

    /**
     * TextUtils.isEmpty treats both the null left by a reset and an empty string as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(digit);
    }

    private void requestCheck() {
        if (onEnterDigitCallback != null) {
            onEnterDigitCallback.onCheck();
        }
    }

    /**
     * Invoked after each non-empty text change; requestCheck skips it when no callback is set.
     */
    public interface OnEnterDigitCallback {
        void onCheck();
    }
}
