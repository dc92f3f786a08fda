/*
 * Base class for PIN-entry dialogs. onCreate builds the four digit views once, and every one of
 * them calls onValidatePin when a digit is entered. onCreateView inflates the layout, tints it
 * from LayoutConfig and attaches those views. Subclasses check input through isAllEntered and
 * getEnteredPin, and switch between the enter, re-enter and blocked states with the helpers here.
 * The keyboard is shown after a delay when the digit row is clicked or gains focus. It is hidden
 * on pause, dismiss and view destruction, and pausing also clears all digits.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;

import java.util.LinkedList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.helper.DeviceUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

/**
 * An abstract dialog class for PIN entry.
 * This dialog has a fullscreen background, four digit fields to enter the PIN and a close button.
 */
public abstract class BasePinDialog extends BaseDialogFragment {

    private static final String TAG = "tv.caldelio.threeready.ui.generic.dialog.BasePinDialog";

    protected static final int NUMBER_OF_DIGITS = 4;
    /**
     * Alpha byte placed on the configured background color; 0xE6 is 230 of 255, about 90 percent
     * opaque.
     */
    private static final int BACKGROUND_ALPHA_HEX = 0xE6;

    /**
     * Built once in onCreate. List order is the left-to-right order of the digits and of the PIN
     * string.
     */
    private List<PinDigitView> pinDigitViews;
    /**
     * Captured in onCreate and used for the dialog and the keyboard calls; it is null if the
     * fragment had no activity at that point.
     */
    @Nullable private Activity activity;

    // UI
    FontTextView titleView;
    FontTextView bodyView;
    RecyclerView pinResetButton;
    LinearLayout digitsContainer;
    FontTextView countdownView;

    // Content of the dialog
    protected String title;
    protected String body;
    protected String reenterTitle;
    protected String reenterBody;
    protected String blockedBody;

    protected OnPinSuccessCallback onPinSuccessCallback;

    static Translator translator = Components.get(Translator.class);
    final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        pinDigitViews = new LinkedList<>();

        PinDigitView.OnEnterDigitCallback onEnterDigitCallback = this::onValidatePin;

        // Create the four digit edit text views.
        for (int iPin = 0; iPin < NUMBER_OF_DIGITS; ++iPin) {
            PinDigitView pinDigitView = new PinDigitView(getContext());
            pinDigitView.setOnEnterDigitCallback(onEnterDigitCallback);

            int digitSide = (int) getResources().getDimension(R.dimen.pin_dialog_digit_side);
            // Each digit is a square of pin_dialog_digit_side. All but the last get a right
            // margin, so no gap trails the fourth digit.
            boolean isLastPinDigit = (iPin == NUMBER_OF_DIGITS - 1);
            int digitMarginRight = isLastPinDigit ? 0 :
                    (int) getResources().getDimension(R.dimen.pin_dialog_digit_margin_right);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(digitSide, digitSide);
            params.setMargins(0, 0, digitMarginRight, 0);
            pinDigitView.setLayoutParams(params);

            pinDigitViews.add(pinDigitView);
        }
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        return new Dialog(activity, R.style.FullDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pin_dialog, container, false);

        int backgroundColor = Components.get(LayoutConfig.class).getBackgroundColor();
        // & binds tighter than |, so the original alpha byte is cleared before the new one fills
        // the top byte; for example 0xFF102030 becomes 0xE6102030.
        int backgroundColorWithAlpha =  backgroundColor & 0x00FFFFFF | (BACKGROUND_ALPHA_HEX << 24);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColorWithAlpha));

        titleView = root.findViewById(R.id.pin_title);
        bodyView = root.findViewById(R.id.pin_body);
        digitsContainer = root.findViewById(R.id.pin_digits_container);
        countdownView = root.findViewById(R.id.pin_countdown);
        pinResetButton = root.findViewById(R.id.pin_reset_button);

        countdownView.setTextColor(layoutConfig.getFontColor());
        titleView.setTextColor(layoutConfig.getFontColor());
        bodyView.setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.getFontColor(), 0.7f));

        // Add digit views to parent.
        for (PinDigitView pinDigitView : pinDigitViews) {
            // Attaches the same instances built in onCreate, so the digit views and their
            // callbacks belong to the fragment rather than to this view.
            digitsContainer.addView(pinDigitView);
        }

        // Show the keyboard again on touch.
        digitsContainer.setOnClickListener(v -> showKeyboardWithDelay());

        // Show the keyboard again with a short delay on focus change.
        digitsContainer.setOnFocusChangeListener((v, hasFocus) -> {
            // Acts only when gaining focus and when an activity was captured in onCreate.
            if (hasFocus && activity != null) {
                showKeyboardWithDelay();
            }
        });

        digitsContainer.requestFocus();
        // The base setEnterState only schedules the keyboard; subclasses may extend it.
        setEnterState();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to fill the parent in both directions, skipped when no window
        // exists yet.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Puts the cursor in the first digit's edit text so that typing starts at the left.
        pinDigitViews.get(0).digitEditText.requestFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup close button
        ImageView pinExit = view.findViewById(R.id.pin_exit);

        // Tints the path named icon inside the close vector with the configured icon color.
        ViewUtils.changeDrawableFillColor(new VectorChildFinder(getContext(), R.drawable.ico_close, pinExit)
                .findPathByName("icon"), layoutConfig.getIconColor());

        pinExit.setOnClickListener(v -> {
            // Dismisses first, then logs a ButtonClick event tagged button_close.
            dismiss();
            Event event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(event);
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Hides the keyboard before the base class notifies its listener and disposes its
        // subscription.
        hideKeyboard();
        super.onDismiss(dialog);
    }

    /**
     * Called when a digit is entered, to validate the PIN.
     */
    protected abstract void onValidatePin();

    /**
     * Sets the dialog to the enter pin state.
     */
    protected void setEnterState() {
        showKeyboardWithDelay();
    }

    /**
     * Sets the dialog to the pin re-enter state.
     */
    protected void setReenterState() {
        // Keeps the current title when no re-enter title is set. The body is replaced even with
        // null, which clears it.
        if (!TextUtils.isEmpty(reenterTitle)) {
            titleView.setText(reenterTitle);
        }

        bodyView.setText(reenterBody);
        // Hides and empties any countdown left over from the blocked state.
        countdownView.setVisibility(View.GONE);
        countdownView.setText(null);
        // Shows the digit container again after the blocked state hid it.
        digitsContainer.setVisibility(View.VISIBLE);
        focusFirstDigit();
    }

    /**
     * Sets the dialog to the blocked state.
     */
    void setBlockState() {
        // Restores the normal title. The countdown text itself is not set here and is left to the
        // subclass.
        titleView.setText(title);
        bodyView.setText(blockedBody);
        digitsContainer.setVisibility(View.GONE);

        hideKeyboard();
        countdownView.setVisibility(View.VISIBLE);
    }

    protected void focusNextDigit() {
        // Moves focus one field to the right of whichever view in the container holds it. Nothing
        // happens if none holds focus or the view to the right is not an EditText, as after the
        // last digit.
        View focused = digitsContainer.findFocus();
        if (focused != null) {
            View next = focused.focusSearch(View.FOCUS_RIGHT);
            if (next instanceof EditText) {
                next.requestFocus();
            }
        }
    }

    protected boolean isAllEntered() {
        // Returns false at the first empty digit without checking the later ones.
        for (PinDigitView pinDigitView : pinDigitViews) {
            if (pinDigitView.isEmpty()) {
                // Side effect: on Delete key release, that empty digit moves focus to the field on
                // its left. Returning false lets the EditText still handle the key, and each call
                // replaces any listener set earlier on the same field.
                pinDigitView.digitEditText.setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            View next = pinDigitView.focusSearch(View.FOCUS_LEFT);
                            if (next instanceof EditText) {
                                next.requestFocus();
                            }
                        }
                    }
                    return false;
                });
                return false;
            }
        }
        return true;
    }

    protected String getEnteredPin() {
        StringBuilder builder = new StringBuilder();

        for (PinDigitView pinDigitView : pinDigitViews) {
            // Joins the digits in list order, so entries 1, 2, 3 and 4 give "1234".
            builder.append(pinDigitView.getDigit());
        }

        return builder.toString();
    }

    protected void focusFirstDigit() {
        // Focuses the first digit view itself, whereas onStart focuses its inner edit text.
        pinDigitViews.get(0).requestFocus();
    }

    protected void resetDigits() {
        for (PinDigitView pinDigitView : pinDigitViews) {
            pinDigitView.resetDigit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the digits here means a partly typed PIN is not kept across a pause.
        hideKeyboard();
        resetDigits();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hide the keyboard once the view is destroyed.
        digitsContainer.post(() -> DeviceUtils.hideKeyboard(getActivity()));

        // Removes the listeners whose lambdas capture this fragment, so the container no longer
        // calls back into it.
        digitsContainer.setOnFocusChangeListener(null);
        digitsContainer.setOnClickListener(null);
    }

    /**
     * Shows the keyboard after a short delay.
     */
    protected void showKeyboardWithDelay() {
        // Posted through the container's handler, so the request runs 150 ms later on the UI
        // thread with the activity captured in onCreate.
        digitsContainer.postDelayed(() -> DeviceUtils.showKeyboard(activity), 150);
    }

    protected void hideKeyboard() {
        // Posted to run after pending UI work; the first digit's edit text is the view the
        // keyboard is hidden from.
        digitsContainer.post(() -> DeviceUtils.hideKeyboardFrom(activity, pinDigitViews.get(0).digitEditText));
    }


    /**
     * Single-method callback type of the onPinSuccessCallback field, taking the PIN as a string.
     */
    public interface OnPinSuccessCallback {
        void onSuccess(String pin);
    }
}
