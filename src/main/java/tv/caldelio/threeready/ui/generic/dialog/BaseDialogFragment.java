/*
 * Base class for the app's dialog fragments. Subclasses build the Dialog in createDialog. On each
 * start this class reports to an optional DialogListener, reapplies cancelability and installs an
 * optional key listener. It holds an orientation subscription from view creation until dismissal.
 * On dismiss the listener gets a single onDismiss call and is then cleared, and isDismissed stays
 * true from then on.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.Serializable;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    protected static final int DEFAULT_PRIORITY = 100;

    protected DialogListener dialogListener;
    private boolean isDismissed;

    /**
     * Orientation subscription, replaced in onViewCreated and disposed in onDismiss.
     */
    protected Disposable disposable;

    protected Navigator navigator = Components.get(Navigator.class);

    protected abstract Dialog createDialog(Bundle savedInstanceState);

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Subclasses may override to rank themselves; the base class returns DEFAULT_PRIORITY.
     */
    public int getPriority() {
        return DEFAULT_PRIORITY;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (dialogListener != null) {
            dialogListener.onStart(this);
        }

        // Pushes the value of the overridable isCancelable into the fragment, so a subclass that
        // returns false blocks cancellation.
        setCancelable(isCancelable());

        DialogInterface.OnKeyListener onKeyListener = getBackPressedListener();
        if(onKeyListener != null && getDialog() != null){
            getDialog().setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerOrientationListener();
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        isDismissed = true;

        if (dialogListener != null) {
            dialogListener.onDismiss(this);
        }
        // Cleared so the listener receives onDismiss only once and is not held after dismissal.
        dialogListener = null;

        RxUtils.disposeSafely(disposable);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // State is intentionally not saved.
    }

    /**
     * Final, so every subclass builds its dialog through createDialog.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    /**
     * False until onDismiss runs, then true for the rest of this instance's life.
     */
    public boolean isDismissed() {
        return isDismissed;
    }

    /**
     * Package-private hook. A non-null result becomes the dialog's key listener in onStart, and
     * null leaves the current one in place.
     */
    DialogInterface.OnKeyListener getBackPressedListener(){
        return null;
    }

    private void registerOrientationListener() {
        // Disposes any earlier subscription so that a second onViewCreated does not leave two
        // active.
        if (disposable != null) {
            RxUtils.disposeSafely(disposable);
        }

        disposable = DeviceUtils.orientationChanged
                .subscribe(this::orientationUpdated);
    }

    protected void orientationUpdated(int orientation) {
    }

    /**
     * Serializable, with no-op defaults, so implementers override only the callbacks they need.
     */
    public interface DialogListener extends Serializable {

        default void onStart(BaseDialogFragment dialog) {

        }

        default void onButtonClick(int id, BaseButtonDialog dialog) {

        }

        default void onDismiss(BaseDialogFragment dialog) {

        }
    }
}
