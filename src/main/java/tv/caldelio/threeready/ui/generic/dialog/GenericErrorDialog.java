/*
 * An error dialog that cannot be cancelled and offers a try-again button and an optional close
 * button. Without a retry listener, both buttons act on the navigator's current content fragment:
 * try again reloads it, and close reloads it if it is the home fragment or otherwise pops the back
 * stack, then notifies the close listener. With a retry listener, try again calls it and close
 * only dismisses. Every time the view is created, a UI error event named "generic_error" is
 * logged.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.home.HomeFragment;

public class GenericErrorDialog extends AlertDialog {

    public interface RetryListener {
        void onRetry();
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Public so the framework can restore the fragment; create instances with newInstance, which
     * always sets the "model" argument.
     */
    public GenericErrorDialog() { }

    /**
     * Shortest form: no listeners, no icon, close button shown and try again dismissing the
     * dialog.
     */
    public static GenericErrorDialog newInstance(String title, String description, String errorCode) {
        return newInstance(title, description, errorCode,null, null, true,
                true, null);
    }

    public static GenericErrorDialog newInstance(String title, String description, String errorCode, OnCloseListener onCloseListener){
        return newInstance(title, description, errorCode, onCloseListener, null, true,
                true, null);
    }

    /**
     * With a retry listener but no close listener; showCancel and autoDismiss are passed through
     * unchanged.
     */
    public static GenericErrorDialog newInstance(String title, String description, String errorCode, RetryListener retryListener, boolean showCancel, boolean autoDismiss, Drawable icon) {
        return newInstance(title, description, errorCode, null, retryListener, showCancel, autoDismiss, icon);
    }

    public static GenericErrorDialog newInstance(String title, String description, String errorCode,
                                                 OnCloseListener onCloseListener, RetryListener retryListener,
                                                 boolean showCancel, boolean autoDismiss, Drawable icon) {
        GenericErrorDialog dialog = new GenericErrorDialog();

        // Building the dialog model
        Builder builder = new Builder()
                .title(title)
                .description(description)
                .icon(icon)
                .dismissOnBtnClick(false)
                .cancelable(false);

        // The model turns off dismiss-on-click, so each button handler below decides itself
        // whether the dialog closes.
        if (showCancel) {
            builder.addButton(1,
                    "DISMISS_BUTTON", "button_close", true, (dialog1) -> {
                        dialog1.dismiss();
                        // The close listener is called only inside this branch, so it runs only
                        // when no retry listener was given.
                        if (retryListener == null) {
                            BaseFragment contentFragment = Components.get(Navigator.class).getContentFragment();
                            // Leaving an error on the home screen reloads it; on any other screen
                            // the user is taken back one step.
                            if (contentFragment instanceof HomeFragment) {
                                contentFragment.reloadFragment();
                            } else {
                                Components.get(Navigator.class).popBackStack();
                            }

                            if(onCloseListener != null) {
                                onCloseListener.onClose();
                            }
                        }
                    });
        }

        builder.addButton(0,
                "TRY_AGAIN_BUTTON", "button_try_again", false,
                (dialog1) -> {
                    // With autoDismiss false the dialog stays open after try again, so the retry
                    // listener can close it later.
                    if (autoDismiss) {
                        dialog1.dismiss();
                    }

                    if (retryListener == null) {
                        BaseFragment contentFragment = Components.get(Navigator.class).getContentFragment();
                        // Content fragment may be null, in which case try again does nothing
                        // beyond the optional dismiss.
                        if (contentFragment != null) {
                            contentFragment.reloadFragment();
                        }
                    } else {
                        retryListener.onRetry();
                    }
                });

        // A blank or missing code adds neither the "ERR_CODE" hint nor the code to the model.
        if (!StringUtils.isBlank(errorCode)) {
            builder.hint("ERR_CODE")
                    .errorCode(errorCode);
        }

        Bundle args = new Bundle();
        args.putParcelable("model", builder.buildModel());
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Log event
        Event event = new Event(ApplicationEvent.UiError);
        // Uses a fixed error name rather than the dialog title.
        event.addDetail(ApplicationDetail.ErrorName, "generic_error");
        event.addDetail(ApplicationDetail.ErrorCode, dialogModel.getErrorCode());
        Log.event(event);
    }
}
