/*
 * Asks for the admin PIN, validates it through UserAccountHandler and locks entry for a configured
 * time after too many wrong tries. onStart loads the last failure timestamp from shared
 * preferences and picks the block or enter state. Each full entry is validated asynchronously:
 * success clears the lock, calls the success callback and dismisses, while failure counts toward
 * the limit. Only the failure timestamp is persisted, so a lock outlives the dialog but the
 * attempt counter does not. While locked, countdownRunnable refreshes countdownView once per
 * second until the lock expires and entry is re-enabled.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.PinSettings;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.PinType;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;

/**
 * Dialog which displays a pin entry view.
 * With a built-in lock functionality after too many wrong attempts.
 */
public class PinDialog extends BasePinDialog {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.dialog.PinDialog";

    private String resetPinButton;
    private String resetPinHint;

    /**
     * Millisecond time of the last lockout, 0 when there is none; countdownRunnable measures the
     * remaining lock from it.
     */
    private long failedTimestamp;
    /**
     * Wrong entries since the last lockout or success; reset to 0 when a lock starts.
     */
    protected long attemptsNumber;

    /**
     * Each disposable is disposed before it is replaced and both are disposed in onDismiss, so a
     * pending result is not delivered after dismissal.
     */
    private Disposable pinDisposable;
    private Disposable timestampDisposable;

    protected PinSettings pinSettings = Components.get(PinSettings.class);

    /**
     * Every text is resolved through translator here, so the strings are fixed when newInstance
     * runs.
     */
    public static PinDialog newInstance(OnPinSuccessCallback onPinSuccess) {
        return new PinDialog.Builder()
                .setTitle(translator.get("PIN_SCREEN_TITLE"))
                .setBody(translator.get("PIN_SCREEN_BODY"))
                .setBlockedBody(translator.get("PIN_SCREEN_BODY_BLOCKED"))
                .setReenterBody(translator.get("PIN_SCREEN_BODY_WRONG_PIN"))
                .setResetPinButton(translator.get("RESET_PIN_BUTTON"))
                .setResetPinHint(translator.get("RESET_PIN_HINT"))
                .setOnPinSuccessCallback(onPinSuccess)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run again when the dialog returns to the foreground, so a previous load
        // still in flight is cancelled first.
        RxUtils.disposeSafely(timestampDisposable);

        Components.get(SharedPreferencesHandler.class)
                .getPinFailedTimestamp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        timestampDisposable = d;
                    }

                    @Override
                    public void onSuccess(@NonNull Long timestamp) {
                        failedTimestamp = timestamp;
                        // Locked while no more than the lock duration has passed: with a 60000 ms
                        // lock and a failure 30000 ms ago, 30000 <= 60000 gives the block state; a
                        // stored 0 makes the difference the whole current time, which gives the
                        // enter state.
                        if (System.currentTimeMillis() - timestamp <= pinSettings.getLockDuration()) {
                            setBlockState();
                        } else {
                            setEnterState();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG, "Could not retrieve countdown time.", e);
                        // If the timestamp cannot be read, entry is allowed and failedTimestamp
                        // keeps its previous value.
                        setEnterState();
                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        RxUtils.disposeSafely(pinDisposable, timestampDisposable);
    }

    private void saveFailedTimestamp(long failTimeStamp) {
        // Shares timestampDisposable with the load in onStart, so saving cancels a load that has
        // not finished yet; write errors are dropped by onErrorComplete.
        RxUtils.disposeSafely(timestampDisposable);
        timestampDisposable = Components.get(SharedPreferencesHandler.class)
                .savePinFailedTimestamp(failTimeStamp)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe();
    }

    @Override
    public void setEnterState() {
        // Views switch after a 150 ms delay posted on bodyView while showKeyboardWithDelay starts
        // right away; stopping the countdown there keeps a pending tick from rewriting the cleared
        // countdown.
        bodyView.postDelayed(() -> {
            titleView.setText(title);
            bodyView.setText(body);
            digitsContainer.setVisibility(View.VISIBLE);
            pinResetButton.setVisibility(View.GONE);
            countdownView.setVisibility(View.GONE);
            countdownView.setText(null);
            stopCountdownUpdate();
            focusFirstDigit();
        }, 150);

        // Show keyboard.
        showKeyboardWithDelay();
    }

    @Override
    protected void setReenterState() {
        super.setReenterState();

        stopCountdownUpdate();
    }

    @Override
    protected void onValidatePin() {
        // Until every digit is filled this only moves focus to the next one; once all are entered
        // the pin is checked as PinType.ADMIN, cancelling any earlier check still running.
        if (isAllEntered()) {
            // Check if the entered pin is valid.
            RxUtils.disposeSafely(pinDisposable);
            Components.get(UserAccountHandler.class).validatePin(getEnteredPin(), PinType.ADMIN)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            pinDisposable = d;
                        }

                        @Override
                        public void onComplete() {
                            hideKeyboard();
                            // The keyboard is hidden first, and the success handling and dismiss
                            // run 100 ms later on countdownView's queue; getEnteredPin is read at
                            // that moment.
                            countdownView.postDelayed(() -> {
                                onSuccess(getEnteredPin());
                                // Dismiss the dialog.
                                dismiss();
                            }, 100);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            onFail();
                            Log.e(TAG, "Could not validate pin.", e);
                        }
                    });
        } else {
            // Focus the next pin digit.
            focusNextDigit();
        }
    }

    /**
     * Clears the in-memory and stored lock so the next onStart reads 0 and opens in the enter
     * state, then hands the pin to the callback if one was set.
     */
    protected void onSuccess(String pin) {
        failedTimestamp = 0;
        attemptsNumber = 0;
        saveFailedTimestamp(0);
        if (onPinSuccessCallback != null) {
            onPinSuccessCallback.onSuccess(pin);
        }
    }

    protected void onFail() {
        // The pre-increment counts this failure before comparing: with 3 allowed attempts,
        // failures one and two go to the reenter state, and the third reaches 3, stamps the
        // current time, resets the counter, saves the timestamp and locks.
        if (++attemptsNumber >= pinSettings.getAllowedWrongAttempts()) {
            failedTimestamp = System.currentTimeMillis();
            attemptsNumber = 0;
            saveFailedTimestamp(failedTimestamp);
            setBlockState();
        } else {
            setReenterState();
        }
        // Digits are cleared in both branches, after the state change.
        resetDigits();
    }

    @Override
    void setBlockState() {
        super.setBlockState();
        // Each entry into the block state restarts the countdown and rebuilds the single reset-pin
        // button with a new adapter.
        startCountdownUpdate();

        ArrayObjectAdapter list = new ArrayObjectAdapter();
        list.add(new ActionButtonModel.Builder()
                .text(resetPinButton)
                .trackId("button_reset_pin")
                .isSecondaryButton(false)
                .clickListener(() -> {
                    // If no activity can handle ACTION_VIEW for the link, the tap is ignored.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pinSettings.getResetPinLink())));
                    } catch (ActivityNotFoundException e) {
                    }
                })
                .build());

        ItemBridgeAdapter adapter = new ItemBridgeAdapter(list, new VerticalButtonPresenterSelector(getContext()));
        pinResetButton.setAdapter(adapter);
        pinResetButton.setVisibility(View.VISIBLE);
    }

    private void startCountdownUpdate() {
        // Removing before posting keeps at most one pending countdownRunnable even when the block
        // state is entered repeatedly.
        countdownView.removeCallbacks(countdownRunnable);
        countdownView.post(countdownRunnable);
    }

    private void stopCountdownUpdate() {
        countdownView.removeCallbacks(countdownRunnable);
    }

    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Remaining lock in ms; the shown value is the whole seconds left plus one, so 1500 ms
            // shows 2 and 400 ms shows 1, and 0 is never shown because the else branch takes over.
            long remaining = pinSettings.getLockDuration() - (System.currentTimeMillis() - failedTimestamp);

            if (remaining > 0) {
                // update count down and restart update cycle.
                countdownView.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(remaining) + 1));
                countdownView.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
            } else {
                // Lock expired, clear the stored timestamp and allow pin entry again.
                failedTimestamp = 0;
                saveFailedTimestamp(failedTimestamp);
                setEnterState();
            }
        }
    };

    public static class Builder {
        /**
         * The dialog is created with the builder and each setter writes directly into it; build
         * returns that same instance, so one Builder yields one dialog.
         */
        PinDialog pinDialog = new PinDialog();

        public Builder setTitle(String title) {
            pinDialog.title = title;
            return this;
        }

        public Builder setBody(String body) {
            pinDialog.body = body;
            return this;
        }

        public Builder setBlockedBody(String body) {
            pinDialog.blockedBody = body;
            return this;
        }

        public Builder setReenterBody(String body) {
            pinDialog.reenterBody = body;
            return this;
        }

        public Builder setResetPinButton(String resetPinButton) {
            pinDialog.resetPinButton = resetPinButton;
            return this;
        }

        public Builder setResetPinHint(String resetPinHint) {
            pinDialog.resetPinHint = resetPinHint;
            return this;
        }

        public Builder setOnPinSuccessCallback(OnPinSuccessCallback onPinSuccessCallback) {
            pinDialog.onPinSuccessCallback = onPinSuccessCallback;
            return this;
        }

        public PinDialog build() {
            return pinDialog;
        }
    }
}
