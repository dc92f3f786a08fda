/*
 * A dialog that has the user enter a new PIN twice and, when both entries match, asks the user
 * account handler to change the admin PIN away from the old one. The first complete entry is
 * stored in pin and the dialog switches to its re-enter texts. The second entry is compared with
 * it: a match starts the change request on an IO thread and handles the result on the main thread,
 * and a mismatch clears the stored entry and starts over. The old PIN sits in a static field
 * written by newInstance, so every instance shares it. Dismissing the dialog disposes any pending
 * request.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.PinType;
import tv.caldelio.threeready.ui.generic.Navigator;

public class ChangePinDialog extends BasePinDialog {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.dialog.ChangePinDialog";

    protected String hintBody;

    /**
     * First complete entry; while this is null or empty the next full entry is treated as a first
     * entry rather than a confirmation.
     */
    String pin;
    private Disposable pinDisposable;
    /**
     * Static, so each newInstance call overwrites the value used by any ChangePinDialog already
     * created.
     */
    private static String oldPin;

    /**
     * Stores the old PIN before building, and fills the titles, bodies and hint from translation
     * keys through the Builder, which writes them straight into fields of the new instance.
     */
    public static ChangePinDialog newInstance(final OnPinSuccessCallback onPinSuccesCallback, String oldPin) {
        ChangePinDialog.oldPin = oldPin;
        return new Builder()
                .setTitle(translator.get("CHANGE_PURCHASE_PIN_SCREEN_TITLE"))
                .setBody(translator.get("CHANGE_PURCHASE_PIN_SCREEN_BODY"))
                .setReenterTitle(translator.get("CHANGE_PURCHASE_PIN_SCREEN_RE_ENTER_TITLE"))
                .setReenterBody(translator.get("CHANGE_PURCHASE_PIN_SCREEN_RE_ENTER_BODY"))
                .setHintBody(translator.get("CHANGE_PURCHASE_PIN_SCREEN_HINT"))
                .setOnPinSuccessCallback(onPinSuccesCallback)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Disposing here stops a change request that is still running from calling the success
        // callback or dismiss after the dialog has gone.
        RxUtils.disposeSafely(pinDisposable);
    }

    @Override
    public void setEnterState() {
        // After a 150 ms delay, restores the first-entry title and body, shows the digits and
        // focuses the first one; the keyboard is requested separately, straight away.
        bodyView.postDelayed(() -> {
            titleView.setText(title);
            bodyView.setText(body);
            digitsContainer.setVisibility(View.VISIBLE);
            focusFirstDigit();
        }, 150L);
        showKeyboardWithDelay();
    }

    /**
     * Clearing pin makes the next full entry count as a new first entry, so the user must type and
     * confirm the PIN again.
     */
    protected void onDifferentPins() {
        setEnterState();
        pin = "";
        resetDigits();
        bodyView.setText(hintBody);
    }

    @Override
    protected void onValidatePin() {
        // Until every digit is filled, each call only moves focus forward, so the rest of this
        // method runs once per complete entry.
        if (!isAllEntered()) {
            focusNextDigit();
            return;
        }

        if (!TextUtils.isEmpty(pin)) {
            // Compared ignoring case; for example, a stored "1234" and an entered "1234" match and
            // start the change request.
            if (pin.equalsIgnoreCase(getEnteredPin())) {
                // Change the pin.
                RxUtils.disposeSafely(pinDisposable);

                // Arguments go as new PIN, then old PIN, then the admin PIN type.
                Components.get(UserAccountHandler.class)
                        .changePin(getEnteredPin(), oldPin, PinType.ADMIN)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Kept so onDismiss, or a repeated confirmation, can dispose this
                                // request.
                                pinDisposable = d;
                            }

                            @Override
                            public void onComplete() {
                                // pin equals the confirmed entry here, so the caller receives the
                                // new PIN.
                                onPinSuccessCallback.onSuccess(pin);
                                dismiss();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // On failure the dialog closes without calling the success
                                // callback, and the error dialog tells the user.
                                dismiss();
                                Log.e(TAG, "Could not change pin.", e);
                                Components.get(Navigator.class).showGenericError(e);
                            }
                        });

            } else if (!TextUtils.isEmpty(pin) && !pin.equalsIgnoreCase(getEnteredPin())) {
                // Enter the pins again.
                onDifferentPins();
            }

        } else {
            // Reenter
            pin = getEnteredPin();
            // After 150 ms, switches to the re-enter texts and clears the digits so the
            // confirmation starts from an empty field.
            digitsContainer.postDelayed(() -> {
                setReenterState();
                resetDigits();
            }, 150L);
        }
    }

    /**
     * The constructor creates the dialog, each setter writes one field of it, and build returns
     * that same object, so one Builder yields exactly one dialog.
     */
    public static class Builder {
        ChangePinDialog changePinDialog;

        public Builder() {
            changePinDialog = new ChangePinDialog();
        }

        public Builder setTitle(String title) {
            changePinDialog.title = title;
            return this;
        }

        public Builder setBody(String body) {
            changePinDialog.body = body;
            return this;
        }

        public Builder setHintBody(String hintBody) {
            changePinDialog.hintBody = hintBody;
            return this;
        }

        public Builder setReenterTitle(String reenterTitle) {
            changePinDialog.reenterTitle = reenterTitle;
            return this;
        }

        public Builder setReenterBody(String reenterBody) {
            changePinDialog.reenterBody = reenterBody;
            return this;
        }

        public Builder setOnPinSuccessCallback(OnPinSuccessCallback onPinSuccessCallback) {
            changePinDialog.onPinSuccessCallback = onPinSuccessCallback;
            return this;
        }

        public ChangePinDialog build() {
            return changePinDialog;
        }
    }
}
